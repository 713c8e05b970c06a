/*
 * Shows download management by handing KKLocalDataActivity a KKDownloadManagementFragment along
 * with its tag and action label; start opens it from any Context.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obrilor.kuaikan.fragment.KKDownloadManagementFragment;

public class KKDownloadManagementActivity extends KKLocalDataActivity {
    /**
     * The tag string drops the KK prefix, so it differs from the class name.
     */
    public static final String TAG = "DownloadManagementActivity";
    public static final String CLASS_ACTION = "下载管理";

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
    }

    @Override
    protected Fragment getFragment() {
        return new KKDownloadManagementFragment();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getClassAction() {
        return CLASS_ACTION;
    }
    
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, KKDownloadManagementActivity.class));
    }
}
