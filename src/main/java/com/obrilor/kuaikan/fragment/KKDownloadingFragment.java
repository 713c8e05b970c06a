/*
 * Lists the downloads from DownloadManager whose status is not 5, meaning still unfinished.
 * Download events reach it through updateList, add and delete, which change the list shared with
 * the adapter and then refresh it. An edit label toggles the adapter's edit mode. When the list
 * becomes empty, the no-data view replaces the list, the edit label is hidden and edit mode is
 * turned off.
 */
package com.obrilor.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrilor.kuaikan.adapter.KKDownloadingAdapter;
import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.entity.FSKKDownloadEntity;

import java.util.ArrayList;
import java.util.List;

 public class KKDownloadingFragment extends Fragment implements View.OnClickListener {

	public final static String CLASS_ACTION = "下载中页面";
	
	public final String TAG = KKDownloadingFragment.class.getSimpleName();
	
	private ListView mListView;
	private KKDownloadingAdapter mAdapter;
	private TextView tvEdit;
	private LinearLayout mNoDataLayout;
	private List<FSKKDownloadEntity> entitys;
	
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The edit label's listener is set here, so a click on it can reach onClick before
		// initData has created the adapter.
		View mView = inflater.inflate(R.layout.kk_fragment_downloading, null);
		mListView = (ListView) mView.findViewById(R.id.listview_downloading);
		mNoDataLayout = (LinearLayout) mView.findViewById(R.id.layout_no_loal_data);
		tvEdit = (TextView) mView.findViewById(R.id.tv_edit);
		
		tvEdit.setOnClickListener(this);
		return mView;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initData();
	}
	
	
	private void initData() {
		// Built fresh from DownloadManager on each call, keeping any entity whose status is not 5.
		entitys = new ArrayList<FSKKDownloadEntity>();  
		List<FSKKDownloadEntity> allEntitys = DownloadManager.getInstance().getAllDownloadEntitys();
		if(allEntitys != null) {
			for(FSKKDownloadEntity entity : allEntitys) {
				// 状态 5 表示下载完成
				if( 5 != entity.getStatus()) {
					entitys.add(entity);
				}
			}
		}
		
		mAdapter = new KKDownloadingAdapter(getActivity(), entitys);
		mListView.setAdapter(mAdapter);
		checkData();
	}
	
	/**
	 * The incoming entity may be a different object that is equal to a listed one. Its status,
	 * current size and total size are copied onto each equal element, and an entity not in the
	 * list is ignored.
	 */
	public void updateList(FSKKDownloadEntity e) {
		if(entitys != null && entitys.contains(e)) {
			for(FSKKDownloadEntity entity : entitys) {
				if( entity.equals(e) ) {
					entity.setStatus( e.getStatus() );
				    entity.setCurSize( e.getCurSize() );
				    entity.setTotalSize( e.getTotalSize() );
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Removing the last item makes checkData show the no-data view and leave edit mode before the
	 * adapter redraws.
	 */
	public void delete(FSKKDownloadEntity entity) {
		if(entitys != null && entitys.contains(entity)) {
			entitys.remove(entity);
			checkData();
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void add(FSKKDownloadEntity entity) {
		// A null list or an entity already present adds nothing, but the empty check below still
		// runs.
		if(entitys == null || entitys.contains(entity)) {
			
		} else {
			entitys.add(0, entity);
			mAdapter.notifyDataSetChanged();
		}
		checkData();
	}
	
	private void checkData() {
		if(entitys != null && entitys.size() > 0) {
    		showAllViews();
    	} else {
    		// 没有数据时退出编辑模式
    	    if (mAdapter != null) {
    	    	mAdapter.setEditMode(false);
                showNoData();
            }
    	}
	}
	
	private void showAllViews() {
    	mNoDataLayout.setVisibility(View.GONE);
    	tvEdit.setVisibility(View.VISIBLE);
    	mListView.setVisibility(View.VISIBLE);
    }
    
    private void showNoData() {
    	tvEdit.setVisibility(View.GONE);
    	mListView.setVisibility(View.GONE);
    	mNoDataLayout.setVisibility(View.VISIBLE);
	}


	@Override
	public void onClick(View v) {
	    // tvEdit is the only view given this listener, so the clicked view is used as that
	    // TextView.
	    TextView editText = (TextView) v;
        mAdapter.setEditMode(!mAdapter.isEditMode());
        // The label shows the finish string while editing and the edit string otherwise, following
        // the state just toggled.
        editText.setText(mAdapter.isEditMode() ? R.string.channel_finish : R.string.edit);
		mAdapter.notifyDataSetChanged();
	}
}
