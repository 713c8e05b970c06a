/*
 * Reuses the sub-channel row binding for locally stored videos and turns each row's share button
 * into a delete button. A delete removes the video from the list, stops whichever row is playing,
 * resets the play position and refreshes. It then deletes the matching favorite or play-history
 * record according to the listener's fragment type, and calls showNoData once the list is empty.
 * The listener is optional: without it only the in-memory list changes and the toast is shown.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.widget.TagGroup;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.local.FSLocal;

import java.util.List;

public class KKLocalAdapter extends KKSubChannelAdapter {

    /**
     * The constants 1, 2 and 3 are the values the host returns from getFragmentType; for DOWNLOAD,
     * or any other value, no stored record is deleted here.
     */
    public interface OnLocalDataListener {
        int FAVORITE = 1;
        int PLAYHISTORY = FAVORITE + 1;
        int DOWNLOAD = PLAYHISTORY + 1;

        void showNoData();

        int getFragmentType();
    }

    private OnLocalDataListener mOnDateChangedlistener;
    private Context mContext;
    /**
     * The same list object handed to the superclass constructor; delete clicks remove from it by
     * object.
     */
    private List<FSKKSubStanceEntity.KKVideo> mItems;

    public KKLocalAdapter(String enterpage, String title, Context context, List<FSKKSubStanceEntity.KKVideo> items, String page,
                          TagGroup.OnTagViewClick onTagViewClick, ViewPager viewPager, FSKKSubStanceEntity.Tag tag) {
        super(enterpage, title, context, items, page, onTagViewClick, viewPager, tag);
        this.mContext = context;
        mItems = items;
    }

    @Override
    protected void setChildView(final ViewHolder holder, final int position, final FSKKSubStanceEntity.KKVideo video) {

        holder.share.setBackgroundResource(R.drawable.kk_icon_delete);
        holder.share.setVisibility(View.VISIBLE);
        holder.share.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Playback (of whichever row plays) is stopped and the play position reset to -1
                // before notifyDataSetChanged. Rebinding then starts with no row marked as playing.
                mItems.remove(video);
                // Falls back to this row's holder when getViewHolder returns null, so some holder
                // is always stopped.
                ViewHolder playing = getViewHolder() != null ? getViewHolder() : holder;
                playing.player.stop();
                playing.isPlaying = false;
                playing.isprepared = false;
                setPlayPos(-1);
                notifyDataSetChanged();
                if (mOnDateChangedlistener != null) {
                    // The fragment type decides which local store loses the record: FAVORITE
                    // deletes a favorite, PLAYHISTORY deletes a history entry, both keyed by video
                    // id.
                    if (OnLocalDataListener.FAVORITE == mOnDateChangedlistener.getFragmentType()) {
                        FSLocal.getInstance().deleteKKFavorite(video.getId());
                    } else if (OnLocalDataListener.PLAYHISTORY == mOnDateChangedlistener.getFragmentType()) {
                        FSLocal.getInstance().deleteKKHistory(video.getId());
                    }

                    // Checked after the removal, so deleting the last video triggers showNoData.
                    if (0 == mItems.size()) {
                        mOnDateChangedlistener.showNoData();
                    }
                }

                Toast.makeText(mContext, R.string.kk_delete_hint, Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setOnDateChangedlistener(OnLocalDataListener onDateChangedlistener) {
        this.mOnDateChangedlistener = onDateChangedlistener;
    }
}
