/*
 * Main screen for the 看点 feed. onCreate drops the title bar, sets the main layout, places a
 * KKKandianMainFragment in kk_main_root and registers a network observer with FSNetMonitor. The
 * observer keeps mNetCanBeUsed current and warns on connections that are not WiFi. onDestroy
 * unregisters it along with the UpdateState observer, and onResume/onPause report page start and
 * end to FSUMeng under TAG.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.KKKandianMainFragment;
import com.obrilor.kuaikan.update.UpdateState;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;

/**
 * 看点主界面
 */
public class KKKandianActivity extends FSBaseFragmentActivity {
    public static final String TAG = "KKKandianActivity";
    public static final String CLASS_ACTION = "看点页";
    /**
     * Starts true, so the network counts as usable until the first notification says otherwise.
     */
    private boolean mNetCanBeUsed = true; // 网络是否可用

    public boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        setContentView(R.layout.kk_activity_main);
        initView();
        initData();
        addMainFragment();
        initNetErrorObserver();
    }

    public static void start(Context context){
        Intent intent = new Intent(context,KKKandianActivity.class);
        context.startActivity(intent);
    }

    public void addMainFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        KKKandianMainFragment fKMainFragment = new KKKandianMainFragment();
        transaction.replace(R.id.kk_main_root, fKMainFragment);
        // commitAllowingStateLoss does not throw if the activity state was already saved, though
        // the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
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
    protected void onDestroy() {
        // Failures while removing the network observer are swallowed so super.onDestroy always
        // runs.
        UpdateState.getInstance().unregisterObserver();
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
        // Page start here pairs with page end in onPause under the same TAG.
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
    public void setViewListener() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 网络可用标志部分代码start************************************************************************************************
     */

    /**
     * 获取网络是否可用的标志位
     */
    public boolean isNetCanBeUsed() {
        return mNetCanBeUsed;
    }

    /**
     * 获取网络连接状态
     */
    private FSNetObserver mNetObserver = new FSNetObserver() {

        @Override
        public void notify(NetAction event) {
            // Field initializers run before onCreate, so the observer already exists when
            // initNetErrorObserver registers it. Every event updates the flag, but only available
            // connections that are not WiFi show the toast.
            if (event.isAvailable()) {
                // 非WiFi网络时提示
                if (!event.isWifi()) {
                    Toast.makeText(KKKandianActivity.this, getString(R.string.net_change_hint), Toast.LENGTH_SHORT)
                            .show();
                }
                mNetCanBeUsed = true;
            } else {
                mNetCanBeUsed = false;
            }
        }
    };

    /**
     * 初始化网络监听者
     */
    private void initNetErrorObserver() {
        try {
            // Registration errors are ignored, which leaves mNetCanBeUsed at its initial true.
            FSNetMonitor.getInstance().addObserver(mNetObserver);
        } catch (Exception ex) {
        }
    }

    /**
     * 网络可用标志部分代码end************************************************************************************************
     */
}
