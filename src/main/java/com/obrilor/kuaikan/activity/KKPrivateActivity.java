/*
 * Shows three pages (favorites, play history, download management) in a ViewPager under a row of
 * tab TextViews taken from the layout. Tapping a tab moves the pager to that tab's index, and
 * every page change calls selectTab, so both routes leave one tab selected and columnSelectIndex
 * follows the current page. onCreate builds the pager in initViews before initTabColumn and
 * setViewListener, because both use mViewPager and mTopContent. The back row finishes the
 * activity, and resume and pause are reported to FSUMeng under TAG.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.KKDownloadManagementFragment;
import com.obrilor.kuaikan.fragment.KKFavoriteFragment;
import com.obrilor.kuaikan.fragment.KKPlayHistoryFragment;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;
import java.util.List;

public class KKPrivateActivity extends FSBaseFragmentActivity {
    public static final String TAG = KKPrivateActivity.class.getSimpleName();
    private ViewPager mViewPager;
    private PrivateFragmentPagerAdapter mAdapter;
    private LinearLayout mTopContent;
    private LinearLayout mBackLay;
    /**
     * Filled in initViews and read by initTabColumn to size the tab padding, so it must be set
     * before the tabs are built.
     */
    private int mScreenWidth = 0;
    /**
     * Index of the selected tab. It starts at 0, so the first tab is selected on open, and
     * selectTab updates it on each page change.
     */
    private int columnSelectIndex = 0;
    public boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private);
        initViews();
        initTabColumn();
        setViewListener();
    }

    private void initViews() {
        mScreenWidth = FSScreen.getScreenWidth(this);
        mTopContent = (LinearLayout) findViewById(R.id.kk_top_content);
        mBackLay = (LinearLayout) findViewById(R.id.kk_layout_back);
        mViewPager = (ViewPager) findViewById(R.id.kk_private_viewpager);
        // The list order is the page order and must match the order of the tab children in
        // kk_top_content, because tab i moves the pager to page i.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(new KKFavoriteFragment());
        fragments.add(new KKPlayHistoryFragment());
        fragments.add(new KKDownloadManagementFragment());
        mAdapter = new PrivateFragmentPagerAdapter(getSupportFragmentManager(),
                fragments);
        // With three pages, a limit of 2 keeps every page attached from any position, so switching
        // tabs does not rebuild fragments.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setAdapter(mAdapter);
    }

    private void initTabColumn() {
        // Every child of mTopContent is cast to TextView, so the layout must hold only TextViews
        // in this row.
        int count = mTopContent.getChildCount();
        for (int i = 0; i < count; i++) {
            TextView columnTextView = (TextView) mTopContent.getChildAt(i);
            columnTextView.setGravity(Gravity.CENTER);
            // Horizontal padding is 9% of the screen width in integer math; for example a width of
            // 1080 gives 1080*9/100 = 97 px on each side, with 10 px top and bottom.
            columnTextView.setPadding(mScreenWidth * 9 / 100, 10,
                    mScreenWidth * 9 / 100, 10);
            // The layout ids are replaced with the child indexes 0..count-1.
            columnTextView.setId(i);
            columnTextView.setTextColor(getResources().getColorStateList(
                    R.color.kk_top_title_color));
            if (columnSelectIndex == i) {
                columnTextView.setSelected(true);
            }
            columnTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This inner i shadows the outer loop index. Views are compared by reference,
                    // and only the tapped child is selected and sent to setCurrentItem. A page
                    // change then also reaches onPageSelected and selectTab for the same index.
                    for (int i = 0; i < mTopContent.getChildCount(); i++) {
                        View localView = mTopContent.getChildAt(i);
                        if (localView != v)
                            localView.setSelected(false);
                        else {
                            localView.setSelected(true);
                            mViewPager.setCurrentItem(i);
                        }
                    }
                }
            });
        }
    }

    /**
     * These base hooks are empty because onCreate does the setup through initViews and
     * initTabColumn.
     */
    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setViewData() {

    }

    @Override
    public void setViewListener() {
        mBackLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
            		FSLogger.getInstance().logi(FSLogger.LT.ACTION, "my private titlebar->选择->" + position);
                mViewPager.setCurrentItem(position);
                // Keeps the tab row in step when the page changes by swiping, not only by tapping.
                selectTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Launches the screen with no extras.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, KKPrivateActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart(TAG);
        FSUMeng.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        FSUMeng.getInstance().onPageEnd(TAG);
        FSUMeng.getInstance().onPause(this);
    }

    /**
     * Only the child whose index equals the position is selected. A position at or past the child
     * count leaves every tab unselected, but columnSelectIndex still stores it.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int j = 0; j < mTopContent.getChildCount(); j++) {
            View checkView = mTopContent.getChildAt(j);
            boolean ischeck = (j == tab_postion);
            checkView.setSelected(ischeck);
        }
    }

    /**
     * Serves pages from a fixed fragment list held in memory.
     */
    private class PrivateFragmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragments;
        private FragmentManager fm;
        /**
         * This constructor leaves fragments null, so getCount returns 0 and getItem returns null.
         */
        public PrivateFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }


        public PrivateFragmentPagerAdapter(FragmentManager fragmentManager,
                                           List<Fragment> fragments) {
            super(fragmentManager);
            this.fm = fragmentManager;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list yields null. Otherwise the position must be below the list
            // size.
            return fragments != null && fragments.size() > 0 ? fragments.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }
    }
}
