package com.obrilor.kuaikan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The collect screen: the favourite videos and the collected tags as two tabs.
 */
public class KKCollectedFragment extends Fragment implements View.OnClickListener {

	private TextView mTvVideo;
	private TextView mTvTag;
	private ViewPager mViewPager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.kk_fragment_collected, container, false);
	}

	/**
	 * Page 0 is the favourite videos and page 1 the collected tags; the tabs follow this order.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		View view = getView();
		mTvVideo = (TextView) view.findViewById(R.id.tv_collectd_video);
		mTvTag = (TextView) view.findViewById(R.id.tv_collectd_tag);
		mViewPager = (ViewPager) view.findViewById(R.id.kk_viewpager);
		final List<Fragment> fragments = new ArrayList<Fragment>();
		fragments.add(new KKFavoriteFragment());
		fragments.add(new KKCollectedTagFragment());
		FragmentManager fm = getChildFragmentManager();
		mViewPager.setAdapter(new FragmentStatePagerAdapter(fm) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mTvVideo.setSelected(position == 0);
				mTvTag.setSelected(position == 1);
			}
		});
		view.findViewById(R.id.kk_top_back).setOnClickListener(this);
		mTvVideo.setOnClickListener(this);
		mTvTag.setOnClickListener(this);
		mTvVideo.setSelected(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.kk_top_back:
			getActivity().finish();
			break;
		case R.id.tv_collectd_video:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_collectd_tag:
			mViewPager.setCurrentItem(1);
			break;
		}
	}
}
