/*
 * Shows a list of tags, each row displaying the tag name with an image button beside it. getView
 * inflates or reuses a row, binds the title through setViewData, and attaches a fresh
 * OnBtnClickListener carrying the position and holder; a tap on the image only logs the position.
 * Any exception during binding is logged and the row view is returned as it stands. The ratio and
 * image-loading overrides meet the base class contract with a 16:9 ratio and FSImageLoader.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class KKTagAdapter extends KKSubChannelBaseAdapter<FSKKSubStanceEntity.Tag> {


    public static class ViewHolder{
        public View rootView;
        public TextView tagTitle;
        public ImageView tagImage;
    }

    public interface OnPlayClickListener{
        void onPlayClick(int pos);

        void onClick(boolean isPrepare, ViewHolder view, int currentPos, int durationTime);
    }

    private static final String TAG = "KKTagAdapter";

    public KKTagAdapter(Context context, List<FSKKSubStanceEntity.Tag> items, int ratioInfo) {
        // Passes alignment 1 and a null template to the base constructor.
        super(context, 1, items, null);
    }

    @Override
    public int getCount() {
        return getItems()==null ? 0: getItems().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The whole bind is wrapped so a failure is logged instead of thrown; if inflation itself
        // fails, the returned view is null.
        try {
            ViewHolder holder;
            if(convertView == null){
                convertView = getLayoutInflater().inflate(R.layout.kk_tag_item, null);
                holder = new ViewHolder();
                holder.rootView = convertView;
                holder.tagTitle = (TextView)convertView.findViewById(R.id.kk_tag_tv);
                holder.tagImage = (ImageView)convertView.findViewById(R.id.kk_tag_praise);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            setViewData(holder, position);
            // A new listener is made per bind so the logged position matches what the recycled row
            // now shows.
            holder.tagImage.setOnClickListener(new OnBtnClickListener(position, holder));
        } catch (Exception e) {
            FSLogcat.e(TAG, "getView:erro==>", e);
        }


        return convertView;
    }

    private void setViewData(ViewHolder holder, int position){

        if(getItems() == null){

            return;
        }

        FSKKSubStanceEntity.Tag kkTag = getItems().get(position);

        if(kkTag != null){

            holder.tagTitle.setText(kkTag.getName());
        }
    }

    private class OnBtnClickListener implements View.OnClickListener{
        private int pos;
        private ViewHolder holder;

        public OnBtnClickListener(int pos, ViewHolder holder){
            this.pos = pos;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Dispatches on the clicked view's id, so only a click on kk_tag_praise is acted on.
            switch (v.getId()){
                case R.id.kk_tag_praise:
                    FSLogcat.d("zzx", "OnBtnClickListenerkk_tag_praise-" + String.valueOf(pos));
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void displayImage(String url, ImageView imageView){
        FSImageLoader.displayStill(url, imageView);
    }

    @Override
    public int getImageWidthRatio() {
        // Together with the height ratio below this gives 16:9.
        return 16;
    }

    @Override
    public int getImageHeightRatio() {
        return 9;
    }


    @Override
    public void releaseData() {
        super.releaseData();
    }

}
