/*
 * Shows finished downloads as rows with a title, a full-width still image, an optional duration
 * and a delete icon. Each bind attaches fresh listeners that hold the row's entity. Tapping the
 * still reports a manual play and opens LocalPlayActivity on the saved file, while tapping the
 * delete icon hands the entity to DownloadManager.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.play.LocalPlayActivity;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class KKDownloadCompleteAdapter extends BaseAdapter {
    private List<FSKKDownloadEntity> mList;
    private LayoutInflater           mInflater;
    private Context                  mContext;
    private float                    mPlayWidth  = 0;
    private float                    mPlayHeight = 0;
    
    public KKDownloadCompleteAdapter(Context context, List<FSKKDownloadEntity> list) {
        mList = list;
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // The still fills the screen width at a 16:9 ratio, so a 1080px-wide screen gives a height
        // of 607.5px, cast to 607 when applied.
        mPlayWidth = FSScreen.getScreenWidth(context);
        mPlayHeight = mPlayWidth * 9f / 16f;
    }
    
    @Override
    public int getCount() {
        return (mList == null ? 0 : mList.size());
    }
    
    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.kk_adapter_download_complete, null);
            viewHolder = new ViewHolder();
            viewHolder.title = (TextView)convertView.findViewById(R.id.title);
            viewHolder.still = (ImageView)convertView.findViewById(R.id.still_iv);
            viewHolder.delete = (ImageView)convertView.findViewById(R.id.delete_iv);
            viewHolder.duration = (TextView)convertView.findViewById(R.id.duration_time_tv);
            // The size is set only when a row is inflated, since width and height never change
            // after construction.
            viewHolder.still.getLayoutParams().height = (int) mPlayHeight;
            viewHolder.still.getLayoutParams().width = (int) mPlayWidth;
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        setView(position, viewHolder);
        return convertView;
    }

    private void setView(int position, ViewHolder viewHolder) {
        FSKKDownloadEntity entity = mList.get(position);
        viewHolder.title.setText(entity.getName());
        viewHolder.duration.setText(entity.getDuration());
        
        // An empty duration hides the label instead of leaving a blank space.
        viewHolder.duration.setVisibility(StringUtils.isEmpty(entity.getDuration()) ? View.GONE : View.VISIBLE);
        displayImage(entity.getStill(), viewHolder.still);
        // Both views get their own instance of one listener class, which picks its action from the
        // clicked view's id.
        viewHolder.still.setOnClickListener(new DeleteOnClickListenere(entity));
        viewHolder.delete.setOnClickListener(new DeleteOnClickListenere(entity));
    }
    
    private void displayImage(String still, ImageView imageView) {
        FSImageLoader.displayStill(still, imageView);
    }
    
    
    /**
     * Handles both the delete tap and the play tap; a new instance per bind keeps it tied to the
     * entity the row now shows.
     */
    class DeleteOnClickListenere implements View.OnClickListener{
        private FSKKDownloadEntity mEntity;
        
        
        DeleteOnClickListenere(FSKKDownloadEntity entity) {
            mEntity = entity;
        }

        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.delete_iv) {
                DownloadManager.getInstance().delete(mEntity);
            }else if(v.getId() == R.id.still_iv){
            	FSKKUmengReporter.getInstance().playReport(mContext, "manual", "subdownload", "6");
                Intent intent = new Intent(mContext, LocalPlayActivity.class);
                // The player receives the saved file path under the key rwa_data, together with
                // from_type 2.
                intent.putExtra("rwa_data", mEntity.getSavePath());
                intent.putExtra("from_type", 2);
                // NEW_TASK lets the start succeed when mContext is not an Activity, such as an
                // application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
        
    }
    
    
    
    private static class ViewHolder {
        private TextView title;
        private ImageView still;
        private TextView duration;
        private ImageView delete;
    }
}
