/*
 * Shows the comments for one tag. It takes a serialized FSKKSubStanceEntity.Tag from the launch
 * intent, puts it into a Bundle for a KKCommentFragment placed in the content area, and sets the
 * title to the tag name wrapped in # marks. The collect and comment bars of the layout are hidden.
 * A network observer registered in onCreate and removed in onDestroy toggles an error view and the
 * public mNetCanBeUsed flag as connectivity changes.
 */
package com.obrilor.kuaikan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.KKCommentFragment;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

/**
 * 评论的 Activity
 * 
 */
public class KKCommentActivity extends FSBaseFragmentActivity implements
        View.OnClickListener {

    private LinearLayout mCollectLay, mCommmentLay, mBackLay;
    private TextView mTitle;
    private Bundle bundle;
    private View mNetErrorView;
    /**
     * Starts true and is changed only by the observer below, so it reads true until the first
     * unavailable notification arrives.
     */
    public boolean mNetCanBeUsed = true;
    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(FSNetObserver.NetAction action) {
            // Nothing changes while the error view has not been looked up; initNetErrorObserver
            // sets it just before registering the observer.
            if (mNetErrorView != null) {
                if (action.isAvailable()) {
                    mNetCanBeUsed = true;
                    mNetErrorView.setVisibility(View.GONE);
                } else {
                    mNetCanBeUsed = false;
                    mNetErrorView.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_fragment_tag_main);
        Intent intent = getIntent();
        bundle = new Bundle();
        // Read under the "tag" key that start writes; the tag must be present, since its name is
        // used a few lines below for the title.
        FSKKSubStanceEntity.Tag tag = (FSKKSubStanceEntity.Tag) intent.getSerializableExtra("tag");
        bundle.putSerializable("tag", tag);

        mCollectLay = (LinearLayout) findViewById(R.id.tag_collect_lay);
        mCommmentLay = (LinearLayout) findViewById(R.id.tag_comment_lay);
        mTitle = (TextView) findViewById(R.id.kk_tag_title);
        mBackLay = (LinearLayout) findViewById(R.id.kk_top_back);

        mCollectLay.setVisibility(View.GONE);
        mCommmentLay.setVisibility(View.GONE);
        mTitle.setText("#" + tag.getName() + "#");
        addCommentFragment();
        setViewListener();
        initNetErrorObserver();
    }

    public void addCommentFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        KKCommentFragment fragment = new KKCommentFragment();
        fragment.setArguments(bundle);
        ft.replace(R.id.kk_tag_main_content, fragment);
        // commitAllowingStateLoss lets the replace go through even after state has been saved, at
        // the price of the change not being restored with that state.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void setViewListener() {
        mTitle.setOnClickListener(this);
        mBackLay.setOnClickListener(this);
    }

    public static void start(FragmentActivity ctx, FSKKSubStanceEntity.Tag mTag) {
        Intent i = new Intent(ctx, KKCommentActivity.class);
        i.putExtra("tag", mTag);
        ctx.startActivity(i);
    }

    private void initNetErrorObserver() {
        try {
            mNetErrorView = findViewById(R.id.net_error_layout);
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
        }
    }

    @Override
    public void onDestroy() {
        try {
            FSNetMonitor.getInstance().delObserver(mNetObserver);
        } catch (Exception e) {
        }
        super.onDestroy();
    }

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
    public void onClick(View v) {
        // The back area and the title both close the screen.
        switch (v.getId()) {
        case R.id.kk_top_back:
        case R.id.kk_tag_title:
            finish();
            break;
        }

    }
}
