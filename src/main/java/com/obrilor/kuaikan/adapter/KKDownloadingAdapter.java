/*
 * Shows downloads in progress as rows with the name, current and total sizes, a percent bar and a
 * status area; in edit mode a delete icon takes the place of the status area. Each bind fills the
 * row from its entity, then dynamicUpdateViews sets the status icon, text and color from the
 * status code. A fresh StatusOnClickListener per bind maps taps to DownloadManager: the status
 * area pauses a running download or resumes a paused or failed one, and the delete icon deletes
 * the entry. setEditMode only stores the flag, so the caller must refresh the list for rows to
 * switch.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.download.DownloadUtil;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.entity.FSKKDownloadEntity;

import java.util.List;

public class KKDownloadingAdapter extends BaseAdapter {

    private List<FSKKDownloadEntity> mList;
    private LayoutInflater           mInflater;
    /**
     * Read on each bind through isEditMode to choose between the status area and the delete icon.
     */
    private boolean                  isEditMode     = false;
    
    public KKDownloadingAdapter(Context context, List<FSKKDownloadEntity> list) {
        mList = list;
        mInflater = LayoutInflater.from(context);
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
        // Child views are found once per inflated row and kept in the tag, so recycled rows reuse
        // them.
        if(convertView == null) {
            convertView = mInflater.inflate(R.layout.kk_adapter_downloading, null);
            viewHolder = new ViewHolder();
            viewHolder.layout = (LinearLayout)convertView.findViewById(R.id.ll_status);
            viewHolder.ivStatus = (ImageView)convertView.findViewById(R.id.iv_status);
            viewHolder.tvStatus = (TextView)convertView.findViewById(R.id.tv_status);
            viewHolder.name = (TextView)convertView.findViewById(R.id.tv_download_name);
            viewHolder.progress = (ProgressBar)convertView.findViewById(R.id.pb_download);
            viewHolder.currentSize = (TextView)convertView.findViewById(R.id.tv_current_size);
            viewHolder.totalSize = (TextView)convertView.findViewById(R.id.tv_total_size);
            viewHolder.tvProgress = (TextView)convertView.findViewById(R.id.tv_progress);
            viewHolder.ivDelete = (ImageView)convertView.findViewById(R.id.iv_delete);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)convertView.getTag();
        }
        setView(position, viewHolder);
        return convertView;
    }

    private void setView(int position, ViewHolder viewHolder) {
        FSKKDownloadEntity entity = mList.get(position);
        viewHolder.name.setText(entity.getName());
        viewHolder.currentSize.setText(DownloadUtil.getDownloadedSize(entity.getCurSize())+"M");
        viewHolder.totalSize.setText(DownloadUtil.getDownloadedSize(entity.getTotalSize())+"M");
        
        // A zero total is checked first so the percentage is never divided by zero; such rows show
        // 0%.
        if(entity.getTotalSize() != 0) {
            // The percentage is curSize * 100 / totalSize cast to int; for example, 45 of 180
            // gives 25, and the bar uses the same value.
            viewHolder.tvProgress.setText((int)(entity.getCurSize() * 100 / entity.getTotalSize()) +"%");
            viewHolder.progress.setProgress((int)(entity.getCurSize() * 100 / entity.getTotalSize()));
        }else {
            viewHolder.tvProgress.setText("0%");
            viewHolder.progress.setProgress(0);
        }
        // New listeners on each bind keep a recycled row acting on the entity it now shows.
        viewHolder.layout.setOnClickListener(new StatusOnClickListener(entity));
        viewHolder.ivDelete.setOnClickListener(new StatusOnClickListener(entity));
        // Both visibilities are set in each branch, so a recycled row never shows the status area
        // and the delete icon together.
        if(isEditMode()) {
            viewHolder.layout.setVisibility(View.GONE);
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
        }else {
            viewHolder.ivDelete.setVisibility(View.GONE);
            viewHolder.layout.setVisibility(View.VISIBLE);
        }
        dynamicUpdateViews(entity, viewHolder);
    }
    
    
    // status: 1 paused, 2 failed, 3 downloading, 4 waiting
    private void dynamicUpdateViews(FSKKDownloadEntity entity, ViewHolder viewHolder) {
        // Codes 1 and 2 share the paused icon and differ only in text; any other code leaves the
        // status icon, text and color as they were.
        switch (entity.getStatus()) {
            case 1:
                viewHolder.ivStatus.setImageResource(R.drawable.kk_icon_paused);
                viewHolder.tvStatus.setText(R.string.kk_download_paused);
                viewHolder.tvStatus.setTextColor(viewHolder.tvStatus.getResources().getColor(R.color.kk_download_black));
                break;
            case 2:
                viewHolder.ivStatus.setImageResource(R.drawable.kk_icon_paused);
                viewHolder.tvStatus.setText(R.string.kk_download_error);
                viewHolder.tvStatus.setTextColor(viewHolder.tvStatus.getResources().getColor(R.color.kk_download_black));
                break;
            case 3:
                viewHolder.ivStatus.setImageResource(R.drawable.kk_icon_downloading);
                viewHolder.tvStatus.setText(R.string.kk_download_downloading);
                viewHolder.tvStatus.setTextColor(viewHolder.tvStatus.getResources().getColor(R.color.kk_download_red));
                break;
            case 4:
                viewHolder.ivStatus.setImageResource(R.drawable.kk_icon_waiting);
                viewHolder.tvStatus.setText(R.string.kk_download_waiting);
                viewHolder.tvStatus.setTextColor(viewHolder.tvStatus.getResources().getColor(R.color.kk_download_black));
                break;
            default:
                break;
        }
    }


    /**
     * One class serves both the status area and the delete icon, choosing the action from the
     * clicked view's id.
     */
    class StatusOnClickListener implements View.OnClickListener{
        private FSKKDownloadEntity mEntity;
        
        
        StatusOnClickListener(FSKKDownloadEntity entity) {
            mEntity = entity;
        }

        @Override
        public void onClick(View v) {
            // Status 0 is ignored, 3 pauses, and 1 and 2 resume; status 4 matches no branch and
            // does nothing.
            if(v.getId() == R.id.ll_status) {
                if(mEntity.getStatus() == 0) {
                    return;
                }else if(mEntity.getStatus() == 3) {
                    DownloadManager.getInstance().pause(mEntity);
                }else if(mEntity.getStatus() == 2) {
                    DownloadManager.getInstance().resume(mEntity);
                }else if(mEntity.getStatus() == 1) {
                    DownloadManager.getInstance().resume(mEntity);
                }
            }else if(v.getId() == R.id.iv_delete) {
                DownloadManager.getInstance().delete(mEntity);
            }
        }
    }
    
    private static class ViewHolder {
        private TextView name;
        private TextView tvProgress;
        private TextView tvStatus;
        private TextView currentSize;
        private TextView totalSize;
        private ProgressBar progress;
        private LinearLayout layout;
        private ImageView ivStatus;
        private ImageView ivDelete;
    }

    public boolean isEditMode() {
        return isEditMode;
    }

    public void setEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
    }
    
    
}
