/*
 * Lists topics, one per tag, in a recycled list view: each row shows the tag name, a strip of that
 * topic's videos and a row of person avatars, and tapping the row opens the tag's screen. getView
 * reuses a row and its ViewHolder when one is given, and setViewData then rebuilds the video and
 * avatar children on every bind. Avatar size and padding are converted from dp in the constructor
 * and kept in static fields that all instances share.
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
import com.obrilor.video.entity.FSKKTopics;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class KKTopicAdapter extends KKListBaseAdapter<FSKKTopics.KKTopic> {

    /**
     * Static, so the values set by the most recently constructed adapter are used by every
     * instance.
     */
    private static int headWidth = 0;
    private static int padding = 0;
    private Context context;

    public KKTopicAdapter(Context context, List<FSKKTopics.KKTopic> items) {
        super(context, items);
        this.context = context;
        // The avatar is 36 dp square and its padding is 4 dp, both converted to pixels with the
        // given context.
        headWidth = FSScreen.dip2px(context, 36);
        padding = FSScreen.dip2px(context, 4);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated without a parent and its views are looked up once; a recycled row
        // brings its ViewHolder back in its tag.
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(
                    R.layout.kk_adapter_topic_item, null);
            holder = new ViewHolder();
            holder.tagName = (TextView) convertView
                    .findViewById(R.id.tv_tag_name);
            holder.newVideo = (TextView) convertView
                    .findViewById(R.id.tv_new_video);
            holder.videos = (LinearLayout) convertView
                    .findViewById(R.id.ll_videos);
            holder.persons = (LinearLayout) convertView
                    .findViewById(R.id.ll_persons);
            holder.newPerson = (TextView) convertView
                    .findViewById(R.id.tv_new_person);
            holder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        setViewData(convertView, holder, position);
        return convertView;
    }

    private void setViewData(View convertView, ViewHolder holder, int position) {
        // With no items, or a null topic at this position, the row keeps whatever content and
        // click listener its previous bind gave it.
        if (getItems() == null) {
            return;
        }
        final FSKKTopics.KKTopic kkTopic = getItems().get(position);
        if (kkTopic == null) {
            return;
        }
        // A new listener on each bind captures this topic, so a recycled row opens the tag of its
        // current item.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KKTagActivity.start(context, kkTopic.getTag());
            }
        });
        // getTag() must be non-null here; a tag named Cats is shown as #Cats.
        holder.tagName.setText("#" + kkTopic.getTag().getName());
        holder.newVideo.setText(kkTopic.getNewvideo());
        // Children are removed first because the holder's layout survives recycling; otherwise
        // videos from earlier binds would pile up.
        holder.videos.removeAllViews();
        List<FSKKTopics.KKVideo> videos = kkTopic.getVideo();
        if (videos != null && videos.size() > 0) {
            holder.videos.setVisibility(View.VISIBLE);
            // One kk_adapter_video_item is inflated for each video on every bind and filled with
            // its still, name and release text.
            for (FSKKTopics.KKVideo video : videos) {
                View contentView = getLayoutInflater().inflate(
                        R.layout.kk_adapter_video_item, null);
                ImageView still = (ImageView) contentView
                        .findViewById(R.id.iv_still);
                displayImage(video.getStill(), still);
                TextView videoTitle = (TextView) contentView
                        .findViewById(R.id.tv_last_video_title);
                TextView videoRelease = (TextView) contentView
                        .findViewById(R.id.tv_video_release);
                videoTitle.setText(video.getName());
                videoRelease.setText(video.getRelease());
                holder.videos.addView(contentView);
            }
        } else {
            holder.videos.setVisibility(View.GONE);
        }
        final List<FSKKTopics.Person> persons = kkTopic.getPersons();
        if (persons != null && persons.size() > 0) {
            holder.persons.setVisibility(View.VISIBLE);
            holder.newPerson.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            // The "...  " prefix marks four or more avatars: with 4 persons and a newperson text
            // of "N" the caption is "...  N", while with 3 it is just "N".
            holder.newPerson
                    .setText(persons.size() >= 4 ? ("...  " + kkTopic
                            .getNewperson()) : kkTopic.getNewperson());
            // Unlike the videos, avatars are cleared only when there are persons; the else branch
            // hides the layout instead.
            holder.persons.removeAllViews();
            for (final FSKKTopics.Person p : persons) {
                // mContext comes from the base adapter; each avatar is a square ImageView of
                // headWidth pixels with equal padding on all sides.
                ImageView head = new ImageView(mContext);
                displayHead(p.getAvatar(), head);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        headWidth, headWidth);
                head.setPadding(padding, padding, padding, padding);
                holder.persons.addView(head, layoutParams);
                // The click shows a short toast that includes the person's id.
                head.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(mContext, "点击了头像:head id:" + p.getId(),
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } else {
            // The avatar layout, its caption and the divider are hidden together.
            holder.persons.setVisibility(View.GONE);
            holder.newPerson.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }

    }

    private void displayImage(String url, ImageView imageView) {
        FSImageLoader.displayStill(url, imageView);
    }

    /**
     * Avatars use the round-corner loader, while stills use displayStill.
     */
    private void displayHead(String url, ImageView imageView) {
        FSImageLoader.displayRoundCornerHead(url, imageView);
    }

    /**
     * Caches a row's views; getView stores it in the row's tag.
     */
    private static class ViewHolder {
        private TextView tagName;
        private TextView newVideo;
        private LinearLayout videos;
        private LinearLayout persons;
        private TextView newPerson;
        private View divider;
    }
}
