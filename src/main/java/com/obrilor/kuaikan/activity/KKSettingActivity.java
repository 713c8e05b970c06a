/*
 * Settings menu with three rows: back, feedback and about. onCreate finds the rows in initView and
 * then, in setViewListener, attaches all of them to the activity's single onClick. That method
 * dispatches by view id to finish, KKFeedbackActivity or KKAboutActivity.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obrilor.kuaikan.ecyuan.mobile.R;

public class KKSettingActivity extends FSBaseFragmentActivity implements
        View.OnClickListener {
    private LinearLayout layFeedBack, layAbout;
    private LinearLayout mBackLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_setting);
        initView();
        setViewListener();
    }

    @Override
    protected void initView() {
       
        // The layout must contain these three ids, because setViewListener uses the views right
        // after this method runs.
        mBackLay = (LinearLayout) findViewById(R.id.kk_top_back);
        layFeedBack = (LinearLayout) findViewById(R.id.layout_feedback);
        layAbout = (LinearLayout) findViewById(R.id.layout_about);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setViewData() {

    }

    @Override
    public void setViewListener() {
        layFeedBack.setOnClickListener(this);
        layAbout.setOnClickListener(this);
        mBackLay.setOnClickListener(this);
    }

    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, KKSettingActivity.class));
    }

    @Override
    public void onClick(View v) {
        // Dispatches by layout id. Any other view reaches default and is ignored.
        switch (v.getId()) {
            case R.id.kk_top_back:
                finish();
                break;
            case R.id.layout_feedback:
                KKFeedbackActivity.start(this);
                break;
            case R.id.layout_about:
                KKAboutActivity.start(this);
                break;
            default:
                break;
        }
    }
}
