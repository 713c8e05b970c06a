/*
 * Play-history screen that hands KKLocalDataActivity a KKPlayHistoryFragment to show in its
 * container, along with its own tag and page label.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.obrilor.kuaikan.fragment.KKPlayHistoryFragment;

/**
 * 播放历史
 */
public class KKHistoryActivity extends KKLocalDataActivity{
    public static final String TAG = "KKHistoryActivity";

    public static final String CLASS_ACTION = "播放历史";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Fragment getFragment() {
        // The base onCreate calls this and gets a new fragment each time.
        return new KKPlayHistoryFragment();
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    protected String getClassAction() {
        return CLASS_ACTION;
    }

    public static void start(Context context){
        // Launches with a plain Intent and no extras.
        Intent intent = new Intent(context,KKHistoryActivity.class);
        context.startActivity(intent);
    }
}
