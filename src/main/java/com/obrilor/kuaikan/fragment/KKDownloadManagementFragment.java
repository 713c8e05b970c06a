/*
 * Hosts a two-page ViewPager, with finished downloads on page 0 and unfinished ones on page 1,
 * plus two tab labels that switch pages and show counts. While resumed, it registers an observer
 * with DownloadManager that sends each download event to the matching child fragment.
 * Progress-style events update the unfinished list in place. A finish moves the entity from the
 * unfinished list to the finished one, and finish, delete and add events also recount both tabs
 * from DownloadManager.
 */
package com.obrilor.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.download.DownloadManager;
import com.obrilor.kuaikan.download.DownloadObserver;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.entity.FSKKDownloadEntity;

import java.util.ArrayList;
import java.util.List;

public class KKDownloadManagementFragment extends Fragment implements View.OnClickListener {

	// download
	private KKDownloadingFragment downloadingFragment;
	/**
	 * Both children are created in initViewPager and held here so the observer can call add,
	 * delete and updateList on the exact instances the pager shows.
	 */
	private KKDownloadCompleteFragment downloadedFragment;
	

	private View mView;
	private LinearLayout mBackLay;
	private TextView mTvFinish;
	private TextView mTvDownloading;
	private ViewPager mViewPager;
	private DownloadManagementFragmentPagerAdapter mPagerAdapter;

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.kk_fragment_downloadmanagment, null);
        return mView;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews must run first, because initListeners and initData use the views it finds;
		// initData then fills in the tab labels.
		initViews();
		initListeners();
		initData();
	}

	private void initViews() {
		mBackLay = (LinearLayout) mView.findViewById(R.id.kk_top_back);
		mTvFinish = (TextView) mView.findViewById(R.id.tv_download_finish);
		mTvDownloading = (TextView) mView.findViewById(R.id.tv_downloading);
		mViewPager = (ViewPager) mView.findViewById(R.id.kk_viewpager);
		initViewPager();
	}
	
	private void initViewPager() {
		downloadingFragment = new KKDownloadingFragment();
        downloadedFragment = new KKDownloadCompleteFragment();
        
        List<Fragment> fragments = new ArrayList<Fragment>();
        // Order in this list sets the page index: 0 for finished and 1 for downloading, which
        // onClick and onPageSelected rely on.
        fragments.add(downloadedFragment);
        fragments.add(downloadingFragment);
        
        mPagerAdapter = new DownloadManagementFragmentPagerAdapter(getChildFragmentManager(), fragments);      
        // With only two pages, a limit of 2 keeps both fragments alive together instead of letting
        // the state adapter destroy the hidden one.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mPagerAdapter);
	}
	
	
	private void initListeners() {
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				mViewPager.setCurrentItem(position);
				// Page 0 selects the finished tab and any other page selects the downloading tab,
				// so exactly one label is selected at a time.
				if(position == 0) {
					mTvFinish.setSelected(true);
					mTvDownloading.setSelected(false);
				} else {
					mTvFinish.setSelected(false);
					mTvDownloading.setSelected(true);
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		
		mBackLay.setOnClickListener(this);
		mTvFinish.setOnClickListener(this);
		mTvDownloading.setOnClickListener(this);
		
		// Matches the pager's default first page, the finished list, before any page change fires.
		mTvFinish.setSelected(true);
	}
	
	private void initData() {
		int downKK = 0;        //下载中数量
		int downfinish = 0;    //完成数量
		// Counts come from DownloadManager's full list each time, so repeated calls after events
		// give fresh totals rather than adding to old ones.
		List<FSKKDownloadEntity> list = DownloadManager.getInstance().getAllDownloadEntitys();
		if(list != null) {
			for(FSKKDownloadEntity entity : list) {
				// 状态 5 表示下载完成
				if( 5 == entity.getStatus()) {
					downfinish++;
				} else {
					downKK++;
				}
			}
		}
		setTopTitle(downKK, downfinish);
	}
	
	private void setTopTitle(int downKK, int downfinish) {
		// A count is shown only when above zero. For example, 3 unfinished downloads give the
		// downloading string followed by "(3)", while 0 gives the bare string.
		mTvDownloading.setText(downKK > 0 ? getActivity().getResources().getString(R.string.downloading_count)+"("+downKK+")" : getActivity().getResources().getString(R.string.downloading_count));
		mTvFinish.setText(downfinish > 0 ? getActivity().getResources().getString(R.string.downloaded_count)+"("+downfinish+")" :getActivity().getResources().getString(R.string.downloaded_count));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with removeObserver in onPause, so events reach the children only while this
		// fragment is resumed.
		DownloadManager.getInstance().addObserver(observer);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kk_top_back:
			getActivity().finish();
			break;
		case R.id.tv_download_finish:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_downloading:
			mViewPager.setCurrentItem(1);
			break;
		}
	}
	
	/**
	 * getItem hands back the instances from the given list rather than making new ones, so the
	 * fields above and the pager's pages are the same objects.
	 */
	private class DownloadManagementFragmentPagerAdapter extends FragmentStatePagerAdapter {
		
		private List<Fragment> fragments;
		private FragmentManager fm;
		
		/**
		 * This constructor leaves the list null, so getCount returns 0 and the pager shows no
		 * pages.
		 */
		public DownloadManagementFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}
		
		public DownloadManagementFragmentPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments) {
			super(fragmentManager);
			fm = fragmentManager;
			this.fragments = fragments;
		}
		
		@Override
		public Fragment getItem(int position) {
		    // A null or empty list makes getItem return null instead of indexing into the list.
		    if( fragments == null || fragments.size() <= 0 ) {
		    	return null;
		    }
		    return fragments.get(position);
		}
		
		@Override
		public int getCount() {
			return fragments == null ? 0 : fragments.size();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		DownloadManager.getInstance().removeObserver(observer);
	}
	
	/**
	 * Every callback is synchronized on this one observer object, so two events cannot run its
	 * handlers at the same time.
	 */
	private DownloadObserver observer = new DownloadObserver() {
		
		@Override
		public synchronized void resumeByUser(FSKKDownloadEntity e) {
			if (downloadingFragment != null) {
				downloadingFragment.updateList(e);
			}
		}

		@Override
		public synchronized void pauseByUser(FSKKDownloadEntity e) {
			if (downloadingFragment != null) {
				downloadingFragment.updateList(e);
			}
		}

		@Override
		public synchronized void onWaiting(FSKKDownloadEntity e) {
			if (downloadingFragment != null) {
				downloadingFragment.updateList(e);
			}
		}

		@Override
		public synchronized void onProgress(FSKKDownloadEntity e) {
			if (downloadingFragment != null) {
				downloadingFragment.updateList(e);
			}
		}

		@Override
		public synchronized void onPause(FSKKDownloadEntity e) {
			if (downloadingFragment != null) {
				downloadingFragment.updateList(e);
			}
		}

		@Override
		public synchronized void onFinish(FSKKDownloadEntity e) {
			// A finished entity leaves the downloading list and is put at the top of the finished
			// list, then both tab counts are recomputed.
			if (downloadingFragment != null) {
				downloadingFragment.delete(e);
			}
			if (downloadedFragment != null) {
				downloadedFragment.add(e);
			}
			initData();
		}

		@Override
		public synchronized void onError(FSKKDownloadEntity e) {
			if (downloadingFragment != null) {
				downloadingFragment.updateList(e);
			}
		}

		@Override
		public synchronized void onDeleted(FSKKDownloadEntity e) {
			
			// An unfinished entity is removed from the downloading list. A status of 5, or a null
			// downloading fragment, sends the removal to the finished list instead.
			if (5 != e.getStatus() && downloadingFragment != null) {
				downloadingFragment.delete(e);
			} else {
				downloadedFragment.delete(e);
			}
			initData();
		}

		@Override
		public synchronized void onAdd(FSKKDownloadEntity e) {
			// A newly added download is put at the top of the downloading list, and the tab counts
			// are then refreshed.
			if (downloadingFragment != null) {
				downloadingFragment.add(e);
			}
			initData();
		}
	};
}
