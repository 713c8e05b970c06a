/*
 * Abstract host for local-data screens. onCreate sets the main layout and replaces kk_main_root
 * with the subclass's getFragment(), and onResume/onPause report page start and end to FSUMeng
 * under TAG. The back key goes first to whichever fragment was registered through
 * setSelectedFragment.
 */
package com.obrilor.kuaikan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.fragment.FSBaseFragment;
import com.obrilor.kuaikan.utils.FSUMeng;

public abstract class KKLocalDataActivity extends FSBaseFragmentActivity {

    /**
     * Static, so one value is shared by this class and every subclass; the analytics calls read
     * it.
     */
    public static String TAG;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_main);
        addMainFragment(getFragment());
    }

    public void addMainFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.kk_main_root, fragment);
        // commitAllowingStateLoss avoids an exception when the state has already been saved.
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FSUMeng.getInstance().onPageEnd(TAG);
        FSUMeng.getInstance().onPause(this);

    }

    @Override
    protected void onResume() {
        super.onResume();
        FSUMeng.getInstance().onPageStart(TAG);
        FSUMeng.getInstance().onResume(this);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void setViewListener() {
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void setViewData() {
    }

    /**
     * 保存当前选中的fragment
     */
    private FSBaseFragment mSelectedFragment;

    /**
     * Passing null clears the selection, which sends back presses to the system again.
     */
    public void setSelectedFragment(FSBaseFragment selectedFragment) {
        mSelectedFragment = selectedFragment;
    }

    @Override
    public void onBackPressed() {
        // The fragment returns true when it consumed the back press; false, or no selected
        // fragment, falls through to the default handling.
        if (mSelectedFragment == null || !mSelectedFragment.onBackPressed()) {//判断当前选中的fragment是否处理返回键，不处理则交给系统
            super.onBackPressed();
        }
    }

    /**
     * Called once from onCreate to fill the container.
     */
    protected abstract Fragment getFragment();

    protected abstract String getTag();

    protected abstract String getClassAction();


}
