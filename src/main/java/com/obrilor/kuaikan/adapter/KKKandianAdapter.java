/*
 * Shows the user's tags as rows with the tag name between # marks, the still of the first video
 * and the names of up to three videos. Tapping a row builds a Tag from the entry's id and name and
 * opens KKTagActivity with it. Any exception while inflating or binding is caught and printed, and
 * the row is returned as far as it got.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.video.entity.FSKKMyTags;
import com.obrilor.video.entity.FSKKSubStanceEntity;

import java.util.List;

/**
 * kandian list adapter
 */
public class KKKandianAdapter extends KKListBaseAdapter<FSKKMyTags.KKMyTag>{
    
    /**
     * Kept for starting KKTagActivity from the row click listener.
     */
    private Context context;
    public KKKandianAdapter(Context context, List<FSKKMyTags.KKMyTag> items) {
        super(context, items);
        this.context=context;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // The whole inflate-and-bind is wrapped, so a failing entry logs a stack trace instead of
        // throwing out of getView.
        try {
            if (convertView == null) {
                // Views are looked up once per inflated row and cached in the tag for recycled
                // rows.
                convertView = getLayoutInflater().inflate(R.layout.kk_adapter_kandian_item, null);
                holder = new ViewHolder();
                holder.tagName = (TextView) convertView.findViewById(R.id.tv_tag_name);
                holder.still = (ImageView) convertView.findViewById(R.id.iv_still);
                holder.firstTv = (TextView) convertView.findViewById(R.id.tv_first);
                holder.secondTv = (TextView) convertView.findViewById(R.id.tv_second);
                holder.thirdTv = (TextView) convertView.findViewById(R.id.tv_third);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            setViewData(convertView, holder, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    private void setViewData(View convertView, ViewHolder holder, int position) {
        if (getItems() != null) {
            final FSKKMyTags.KKMyTag kkTag = getItems().get(position);
            if (kkTag != null) {
                final List<FSKKSubStanceEntity.KKVideo> videos = kkTag.getVideos();
                // The listener is reset on every bind so a recycled row opens the tag it now
                // shows; the Tag is built at click time from the captured entry.
                convertView.setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        FSKKSubStanceEntity.Tag tag = new FSKKSubStanceEntity.Tag();
                        tag.setId(kkTag.getTagid());
                        tag.setName(kkTag.getTagname());
                        KKTagActivity.start(context, tag);                        
                    }
                });
                holder.tagName.setText("#" + kkTag.getTagname() + "#");
                // A tag with no videos clears the image and titles a recycled row may still show.
                if(videos.size() == 0){
                    displayImage(null, holder.still);
                    holder.firstTv.setText("");
                    holder.secondTv.setVisibility(View.INVISIBLE);
                    holder.thirdTv.setVisibility(View.INVISIBLE);
                    return;
                }
                // Only the first video's still is shown, however many videos the tag has.
                displayImage(videos.get(0).getStill(), holder.still);
                // Rows are recycled, so each branch sets the second and third titles' visibility
                // both ways; a row that showed one video has them hidden, and a later bind with
                // three must make them visible again.
                if (videos.size() == 1) {
                    holder.firstTv.setText(videos.get(0).getName());
                    holder.secondTv.setVisibility(View.INVISIBLE);
                    holder.thirdTv.setVisibility(View.INVISIBLE);
                } else if (videos.size() == 2) {
                    holder.firstTv.setText(videos.get(0).getName());
                    holder.secondTv.setVisibility(View.VISIBLE);
                    holder.secondTv.setText(videos.get(1).getName());
                    holder.thirdTv.setVisibility(View.INVISIBLE);
                } else if (videos.size() >= 3) {
                    holder.firstTv.setText(videos.get(0).getName());
                    holder.secondTv.setVisibility(View.VISIBLE);
                    holder.secondTv.setText(videos.get(1).getName());
                    holder.thirdTv.setVisibility(View.VISIBLE);
                    holder.thirdTv.setText(videos.get(2).getName());
                }
            }
        }
    }

    private void displayImage(String still, ImageView imageView) {
        FSImageLoader.displayStill(still, imageView);
    }

    private static class ViewHolder {
        private TextView tagName;
        private ImageView still;
        private TextView firstTv;
        private TextView secondTv;
        private TextView thirdTv;

    }
    
}
