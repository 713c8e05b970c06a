/*
 * Hosts a search screen. onCreate reads the "searchContent" extra set by start and hands it to a
 * new KKSearchMainFragment placed in kk_main_root. A network observer, registered at the end of
 * onCreate and removed in onDestroy, keeps mNetCanBeUsed current for isNetCanBeUsed. It also shows
 * a toast when the connection is available but not Wi-Fi. Resume and pause are reported to
 * FSUMeng.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.KKSearchMainFragment;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

public class KKSearchActivity extends FSBaseFragmentActivity {
    public static final String TAG = KKSearchActivity.class.getSimpleName();
    public static final String CLASS_ACTION = "搜索页";
    private String searchContent;
    /**
     * Starts as usable, so the screen treats the network as available until the first notification
     * arrives.
     */
    private boolean mNetCanBeUsed = true; // true可用
    public boolean flag = false;
    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(NetAction action) {
            // Available on Wi-Fi sets the flag silently. Available on another network also shows
            // the hint toast. Unavailable clears the flag.
            if (action.isAvailable()) {
                if (!action.isWifi()) {
                    Toast.makeText(KKSearchActivity.this,
                            getString(R.string.net_change_hint), Toast.LENGTH_SHORT)
                            .show();
                }
                mNetCanBeUsed = true;
            } else {
                mNetCanBeUsed = false;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.kk_activity_main);
        initView();
        initData();
        Intent intent= getIntent();
        // Null when the extra is absent, and null is passed on to the fragment as is.
        searchContent = intent.getStringExtra("searchContent");
        addMainFragment(searchContent);
        initNetErrorObserver();
    }

    public static void start(Context ctx, String searchContent) {
        Intent intent = new Intent(ctx, KKSearchActivity.class);
        intent.putExtra("searchContent", searchContent);
        ctx.startActivity(intent);
    }

    public void addMainFragment(String searchContent) {
        FragmentTransaction ft = getSupportFragmentManager()
                .beginTransaction();
        KKSearchMainFragment fragment = new KKSearchMainFragment();
        Bundle data = new Bundle();
        data.putString("searchContent", searchContent);
        fragment.setArguments(data);
        // replace removes any fragment already in the container, so each call leaves a single
        // search fragment.
        ft.replace(R.id.kk_main_root, fragment);
        // This commit is allowed after the state is saved, so the transaction can be lost if the
        // activity is later restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        // Any exception from removal is swallowed so that super.onDestroy still runs.
        try {
            FSNetMonitor.getInstance().delObserver(mNetObserver);
            mNetObserver = null;
        } catch (Exception e) {
        }
        super.onDestroy();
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

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean isNetCanBeUsed() {
        return mNetCanBeUsed;
    }

    private void initNetErrorObserver() {
        try {
            // If registration throws, the error is ignored and mNetCanBeUsed stays at its last
            // value, true at start.
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception e) {
        }
    }
}
