/*
 * Shows one video's tags as RecyclerView cells whose image button sends a like request for that
 * tag. Binding gives the first cell a collect icon and the rest a praise icon, and each click
 * listener keeps the position it was bound with; submitPraise reads the tag back from the shared
 * list by that position. A tag with id "100" is also stored locally as a favorite before its
 * request goes out. Each request carries the stored user id and token, the device id, the video id
 * and the tag id, and the outcome is shown as a toast.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.widget.towway.StaggeredGridLayoutManager;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class KKTagLayoutAdapter extends
        RecyclerView.Adapter<KKTagLayoutAdapter.SimpleViewHolder> {
    private static final String TAG = "KKTagLayoutAdapter";
    private final Context mContext;
    /**
     * Held as passed in, not copied, so addItem, addAll and removeItem also change the caller's
     * list.
     */
    private final List<FSKKSubStanceEntity.Tag> mItems;
    private FSKKSubStanceEntity.KKVideo mVideo;

    /**
     * Read from the video in the constructor, so the video must not be null; it is sent as vid and
     * used as the favorite key.
     */
    private String mVid;

    /**
     * page and pageid are passed unchanged to the like-tag analytics report.
     */
    private String mPage;

    private String mPageid;

    public KKTagLayoutAdapter(String page, String pageid, Context context,
            List<FSKKSubStanceEntity.Tag> items, FSKKSubStanceEntity.KKVideo video) {
        mPage = page;
        mPageid = pageid;
        mContext = context;
        mItems = items;
        this.mVideo = video;
        mVid = video.getId();
    }

    /**
     * Position must lie in 0..size or the list throws; cells already bound after it keep the
     * position they were bound with until the adapter rebinds them.
     */
    public void addItem(int position, FSKKSubStanceEntity.Tag item) {
        mItems.add(position, item);
        notifyItemInserted(position);
    }

    /**
     * Appends, then rebinds every cell, so every click listener gets a current position.
     */
    public void addAll(List<FSKKSubStanceEntity.Tag> items) {
        mItems.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * An out-of-range position throws from the list before any notification is sent.
     */
    public void removeItem(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.kk_tag_item, parent, false);
        SimpleViewHolder holder = new SimpleViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final SimpleViewHolder holder,
            final int position) {
        holder.tagTitle.setText(mItems.get(position).getName());
        // Only the first cell shows the collect icon: with three tags, position 0 gets
        // kk_tag_collect and positions 1 and 2 get kk_tag_praise, whatever their ids are.
        if (position == 0) {
            holder.tagImage.setImageResource(R.drawable.kk_tag_collect);
        } else {
            holder.tagImage.setImageResource(R.drawable.kk_tag_praise);
        }

        // A new listener is set on each bind so that a recycled holder carries the position of its
        // current item.
        holder.tagImage.setOnClickListener(new OnClick(position));

        // The cast requires the RecyclerView to use the StaggeredGridLayoutManager from the
        // widget.towway package; each cell is given span 1.
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) holder.itemView
                .getLayoutParams();
        lp.span = 1;
        holder.itemView.setLayoutParams(lp);
    }

    /**
     * Order matters: the favorite is saved and toasted before the request, so a "100" tag whose
     * request then fails shows collect_success followed by collect_fialed.
     */
    private void submitPraise(final int position) {
        try {
            // A position outside the list is stale, so nothing is sent.
            if (mItems == null || position < 0 || position >= mItems.size()) {
                return;
            }
            FSKKSubStanceEntity.Tag tagInfo = mItems.get(position);
            final String id = tagInfo.getId();
            // A tag without an id is skipped entirely: no favorite, no report, no request.
            if (id == null || TextUtils.isEmpty(id)) {
                return;
            }

            // tag id "100" is the collect tag: save the video locally as a favorite
            if (id.equals("100")) {
                // An existing favorite is not saved again; only the toast differs.
                if (FSLocal.getInstance().existKKFavorite(mVid)) {
                    makeToast(R.string.has_collect_success);
                } else {
                    FSLocal.getInstance().saveKKFavorite(mVideo);
                    makeToast(R.string.collect_success);
                }
            }
                // The report and the request below run for every tag, the "100" tag included.
                FSKKUmengReporter.getInstance().liketagReport(mContext,
                        mItems.get(position).getId(), mPage, mPageid);
                FSHttpParams fSHttpParams = FSHttpParams.newParams();
                fSHttpParams.put("uid", FSPreference.getInstance().getString(
                        FSPreference.PrefID.PREF_USER_ID));
                fSHttpParams.put("token", FSPreference.getInstance().getString(
                        FSPreference.PrefID.PREF_USER_TOKEN));
                fSHttpParams.put("fudid", FSUdid.getInstance().get());
                fSHttpParams.put("vid", mVid);
                fSHttpParams.put("id", id);
                // The anonymous handler captures id, so its callbacks choose their toast from the
                // tag that was clicked even if the list changes in the meantime.
                FSDas.getInstance().post(FSDasReq.KK_PI_USER_LIKETAG,
                        fSHttpParams, new FSHandler() {
                            @Override
                            public void onSuccess(SResp sResp) {
                                try {
                                    // The "100" tag already got its toast before posting, so
                                    // success is announced only for other tags.
                                    if (!id.equals("100")) {
                                        makeToast(R.string.praise_success);
                                    }
                                } catch (Exception e) {
                                    FSLogcat.e(TAG, "onSuccess===>", e);
                                }
                            }

                            @Override
                            public void onFailed(EResp eResp) {
                                // Failure toasts differ by tag kind; the local favorite saved
                                // above stays in place.
                                if (id.equals("100")) {
                                    makeToast(R.string.collect_fialed);
                                } else {
                                    makeToast(R.string.praise_fialed);
                                }
                                FSLogcat.e(TAG,
                                        "onFailed====>" + eResp.getErrMsg());
                            }
                        });
        } catch (FSDasException e) {
            // Only an FSDasException is caught here; any other exception from the steps above
            // reaches the click handler.
            FSLogcat.e(TAG, "submitTag====>", e);
        }
    }

    /**
     * Does nothing when there is no context.
     */
    private void makeToast(int rourceId) {
        if (mContext != null) {
            Toast.makeText(mContext,
                    mContext.getResources().getString(rourceId),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, as the constructor does not check it.
        return mItems.size();
    }

    /**
     * Looks up the title and image once for each inflated kk_tag_item view.
     */
    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView tagTitle;
        public ImageView tagImage;

        public SimpleViewHolder(View itemView) {
            super(itemView);
            tagTitle = (TextView) itemView.findViewById(R.id.kk_tag_tv);
            tagImage = (ImageView) itemView.findViewById(R.id.kk_tag_praise);
        }
    }

    /**
     * Keeps the adapter position captured at bind time and forwards each click to submitPraise.
     */
    public class OnClick implements View.OnClickListener {
        private int position;

        public OnClick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            submitPraise(position);
        }
    }
}
