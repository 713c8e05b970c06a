/*
 * Shows the downloads whose status is 5, which the code treats as finished, in a list. They are
 * read from FSLocal once in onActivityCreated, and an empty list swaps in a no-data layout. The
 * list and its adapter share one List instance, so the public add and delete calls only change
 * that list, refresh the adapter and re-check for emptiness. Outside code calls them to keep the
 * page in step with download events.
 */
package com.obrilor.kuaikan.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obrilor.kuaikan.adapter.KKDownloadCompleteAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.entity.FSKKDownloadEntity;
import com.obrilor.video.local.FSLocal;

import java.util.ArrayList;
import java.util.List;

public class KKDownloadCompleteFragment extends Fragment {

	public final static String CLASS_ACTION = "下载完成页";
	public final String TAG = KKDownloadCompleteFragment.class.getSimpleName();

	private View mView;

	private ListView mListView;
	private KKDownloadCompleteAdapter mAdapter;
	private LinearLayout mNoDataLayout;
	private List<FSKKDownloadEntity> entitys;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.kk_fragment_download_complete, null);
		mListView = (ListView) mView.findViewById(R.id.listview_downloaded);
		mNoDataLayout = (LinearLayout) mView.findViewById(R.id.layout_no_loal_data);
        return mView;
	}
    
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	initData();
    }



	private void initData() {
		// A fresh list is built on each call, so an entity that appears twice in FSLocal is kept
		// twice, while a null result from FSLocal leaves the list empty and shows the no-data
		// view.
		entitys = new ArrayList<FSKKDownloadEntity>();  
		List<FSKKDownloadEntity> tmpList = FSLocal.getInstance().getKKDownloads();
		if(tmpList != null) {
			for(FSKKDownloadEntity entity : tmpList) {
				// 状态 5 表示下载完成
				if(5 == entity.getStatus()) {
					entitys.add(entity);
				}
			}
		}
		setAdapter();
	}

    private void setAdapter() {
    	// The adapter gets the same list object that add and delete later change, which is why
    	// notifyDataSetChanged alone is enough to redraw after those calls.
    	mAdapter = new KKDownloadCompleteAdapter(getActivity(), entitys);
    	mListView.setAdapter(mAdapter);
    	checkData();
    }
    
    private void checkData() {
		if(entitys != null && entitys.size() > 0) {
    		showAllViews();
    	} else {
    		showNoData();
    	}
	}

    private void showAllViews() {
    	mNoDataLayout.setVisibility(View.GONE);
    	mListView.setVisibility(View.VISIBLE);
    }
    
    public void showNoData() {
    	mListView.setVisibility(View.GONE);
    	mNoDataLayout.setVisibility(View.VISIBLE);
	}
    
    /**
     * New entries go to index 0, so the latest finished download shows first. An entity already
     * present by equals is ignored. Before onActivityCreated the list is null and the call does
     * nothing, and once the list exists the adapter exists too.
     */
    public void add(FSKKDownloadEntity entity) {
		if(entitys == null || entitys.contains(entity)) {
			return;
		}
		entitys.add(0, entity);
		mAdapter.notifyDataSetChanged();
		checkData();
	}
	
	/**
	 * An entity not found by equals is ignored, so a repeated delete for the same download changes
	 * nothing and leaves the view as it is.
	 */
	public void delete(FSKKDownloadEntity entity) {
		if(entitys == null || !entitys.contains(entity)) {
			return;
		}
		entitys.remove(entity);
		mAdapter.notifyDataSetChanged();
		checkData();
	}
}
