/*
 * Lists saved tags, each row showing the tag name prefixed with # and a nested strip of that tag's
 * videos. getView inflates a row or reuses one through its ViewHolder, then setViewData rebinds
 * everything for the position. Tapping the row opens KKTagActivity with a Tag built from the saved
 * id and name. Tapping the delete icon removes the tag from local storage and from the list,
 * refreshes, shows a toast, and calls the optional NoDataListener once the list is empty.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.video.entity.FSKKMyTags;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;

import java.util.List;

/**
 * Title：收藏的快看adapter
 */
public class KKMyTagAdapter extends KKListBaseAdapter<FSKKMyTags.KKMyTag> {

    public interface NoDataListener {
        void showNoData();
    }

    /**
     * Stored on the row view with setTag so reused rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private LinearLayout videos;
        private TextView tagName;
        public ImageView ivDelete;
    }


    private Context context;
    private NoDataListener noDataListener;

    public KKMyTagAdapter(Context context, List<FSKKMyTags.KKMyTag> items) {
        super(context, items);
        this.context = context;
    }

    public void setNoDataListener(NoDataListener noDataListener) {
        this.noDataListener = noDataListener;
    }

    @Override
    public int getCount() {
        // Same result as the inherited count: the list size, or 0 when the list is null.
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout params declared on the layout's root are not
            // applied.
            convertView = getLayoutInflater().inflate(R.layout.kk_adapter_mytag_item, null);
            holder = new ViewHolder();
            holder.tagName = (TextView) convertView.findViewById(R.id.tv_tag_name);
            holder.videos = (LinearLayout) convertView.findViewById(R.id.ll_videos);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.iv_delete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setViewData(convertView, holder, position);
        return convertView;
    }

    private void setViewData(View convertView, ViewHolder holder, int position) {
        if (getItems() == null) {
            return;
        }
        // No bounds check here; position comes from the list view and stays below getCount.
        final FSKKMyTags.KKMyTag kkMyTag = getItems().get(position);
        if (kkMyTag != null) {
            // Both listeners are reassigned on every bind so a recycled row acts on the tag it now
            // shows, not the one it was created for.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FSKKSubStanceEntity.Tag tag = new FSKKSubStanceEntity.Tag();
                    tag.setId(kkMyTag.getTagid());
                    tag.setName(kkMyTag.getTagname());
                    KKTagActivity.start(context, tag);
                }
            });
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FSLocal.getInstance().deleteKKTag(kkMyTag.getTagid());
                    // Removes by object, so the right entry goes even if positions have shifted
                    // since this row was bound.
                    getItems().remove(kkMyTag);
                    notifyDataSetChanged();

                    Toast.makeText(mContext, R.string.kk_delete_hint, Toast.LENGTH_SHORT).show();
                    // Checked after the removal, so deleting the last tag reports no data; with no
                    // listener set nothing is reported.
                    if (noDataListener != null && getItems().size() < 1) {
                        noDataListener.showNoData();
                    }
                }
            });
            holder.tagName.setText("#" + kkMyTag.getTagname());
            // A recycled row still holds the previous tag's video views, so they are cleared
            // before one child is inflated per video; a tag with 3 videos adds exactly 3 views.
            holder.videos.removeAllViews();
            List<FSKKSubStanceEntity.KKVideo> videos = kkMyTag.getVideos();
            if (videos != null && videos.size() > 0) {
                holder.videos.setVisibility(View.VISIBLE);
                for (FSKKSubStanceEntity.KKVideo video : videos) {
                    View view = getLayoutInflater().inflate(R.layout.kk_adapter_video_item, null);
                    ImageView still = (ImageView) view.findViewById(R.id.iv_still);
                    displayImage(video.getStill(), still);
                    TextView videoTitle = (TextView) view.findViewById(R.id.tv_last_video_title);
                    TextView videoRelease = (TextView) view.findViewById(R.id.tv_video_release);
                    videoTitle.setText(video.getName());
                    videoRelease.setText(video.getRelease());
                    holder.videos.addView(view);
                }
            } else {
                holder.videos.setVisibility(View.GONE);
            }
        }
    }

    private void displayImage(String url, ImageView imageView) {
        FSImageLoader.displayStill(url, imageView);
    }

}
