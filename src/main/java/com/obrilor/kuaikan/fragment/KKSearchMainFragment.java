/*
 * Hosts the search screen: a title showing the search term, two tabs, and a ViewPager with a
 * KKSearchFragment at position 0 and a KKSearchKandianFragment at position 1, both built from this
 * fragment's own arguments. Tab clicks move the pager and page changes move the tab highlight, so
 * the two stay in step in both directions. A network observer, registered in setViewListener and
 * removed in onDestroy, toggles the network error bar and the flag returned by isNetCanBeUsed. The
 * data callbacks inherited from the base class are empty here; the child pages issue their own
 * requests.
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

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

import java.util.ArrayList;
import java.util.List;

public class KKSearchMainFragment extends KKSubChannelBaseFragment implements View.OnClickListener{
    
    protected final String TAG = "KKSearchMainFragment";
    public static final String CLASS_ACTION="搜索";

    private KKSearchFragment mSearchVideoFragment;//第一页
    private KKSearchKandianFragment mSearchKandianFragment;//第二页
    
    /**
     * 分页类
     */
    private class SearchFragmentPagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;
        private FragmentManager fm;

        public SearchFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        public SearchFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fm = fm;
            this.fragments = fragments;

        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when the page list is null or empty; with a null list getCount is 0, so
            // the pager asks for no pages.
            if (fragments != null && fragments.size() > 0) {
                return fragments.get(position);
            }
            return null;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
    
    private SearchFragmentPagerAdapter mPagerAdapter;
    private LinearLayout mBackLay;
    private TextView mTitle;
    
    private TextView tagText;//Tab1
    private TextView videoText;//Tab2
    private ViewPager mViewPager;

    private View mNetErrorView;
    
    /**
     * Starts true, so the network counts as usable until the first notification says otherwise.
     */
    private boolean mNetCanBeUsed = true;
    private FSNetObserver mNetObserver = new FSNetObserver() {
        @Override
        public void notify(FSNetObserver.NetAction action) {
            // Notifications that arrive before the error bar has been looked up are ignored and
            // leave the flag unchanged.
            if (mNetErrorView != null) {
                if (action.isAvailable() == true) {
                    mNetCanBeUsed = true;
                    mNetErrorView.setVisibility(View.GONE);
                } else {
                    mNetCanBeUsed = false;
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };
    
    private String searchContent;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.kk_fragment_search_main, container, false);
    }
    
    @Override
    public void onActivityCreated(Bundle savedinstancestate) {
        super.onActivityCreated(savedinstancestate);
        initView(getView());
        setViewListener();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        FSUMeng.getInstance().onPageEnd(TAG);
    }
    
    @Override
    protected void onFSHandlerSuccess(FSHandler.SResp sresp) {
        
    }

    @Override
    protected void onFSHandlerFailed(FSHandler.EResp eresp) {
        
    }

    @Override
    protected void getMediaData() {
        
    }
    
    @Override
    protected void getRetryData() {
        
    }
    
    
    @Override
    protected void initView(View views) {
        mNetErrorView = views.findViewById(R.id.net_error_layout);
        mBackLay = (LinearLayout)views.findViewById(R.id.kk_top_back);
        mTitle = (TextView)views.findViewById(R.id.kk_top_title);
        tagText = (TextView)views.findViewById(R.id.tv_collectd_tag);
        videoText = (TextView)views.findViewById(R.id.tv_collectd_video);
        List<Fragment> fragments = new ArrayList<Fragment>();
        Bundle bundle = getArguments();
        if (bundle != null) {
            searchContent = bundle.getString("searchContent");
            // Both child pages receive the same bundle, so they search for the same
            // "searchContent" term.
            mTitle.setText("#" + searchContent);
            mSearchVideoFragment = new KKSearchFragment();
            mSearchKandianFragment = new KKSearchKandianFragment();
            mSearchVideoFragment.setArguments(bundle);
            mSearchKandianFragment.setArguments(bundle);
        }
        fragments.add(mSearchVideoFragment);
        fragments.add(mSearchKandianFragment);

        mViewPager = (ViewPager) views.findViewById(R.id.kk_viewpager);
        mPagerAdapter = new SearchFragmentPagerAdapter(getChildFragmentManager(), fragments);
        // With only two pages, a limit of 1 keeps both pages created at once; the Kandian page
        // still waits for its visibility hint before loading.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(mPagerAdapter);
    }
    
    public void setViewListener(){
        mBackLay.setOnClickListener(this);
        // Registers the network observer; onDestroy pairs this with delObserver.
        initNetErrorObserver(getView());
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int position) {
                mViewPager.setCurrentItem(position);
                // Position 0 highlights tagText and any other position highlights videoText,
                // matching the click-to-page mapping in onClick.
                if(position == 0) {
                    tagText.setSelected(true);
                    videoText.setSelected(false);
                } else {
                    tagText.setSelected(false);
                    videoText.setSelected(true);
                }
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
        });
        tagText.setOnClickListener(this);
        videoText.setOnClickListener(this);
        // The first tab starts highlighted to match the pager's initial page 0.
        tagText.setSelected(true);
    }

 
    
    public void onDestroy() {
        try {
            // Any exception from removing the observer is swallowed, so super.onDestroy always
            // runs.
            FSNetMonitor.getInstance().delObserver(mNetObserver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

    public boolean isNetCanBeUsed() {
        return mNetCanBeUsed;
    }

    
    private void initNetErrorObserver(View views) {
        try {
            mNetErrorView = views.findViewById(R.id.net_error_layout);
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.kk_top_back:
                // Back closes the whole host activity, not just this fragment.
                this.getActivity().finish();
                break;
            case R.id.tv_collectd_tag :
                mViewPager.setCurrentItem(0);
                break;
            case R.id.tv_collectd_video :
                mViewPager.setCurrentItem(1);
                break;
                
            default:
                break;
        }
        
    }

}
