/*
 * Shows the about screen: it reads the installed package's versionName from the PackageManager,
 * shows it in the version label, and closes the screen when the back area is tapped.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;

public class KKAboutActivity extends FSBaseActivity{
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_about);
        LinearLayout mBack = (LinearLayout)findViewById(R.id.feedback_back);
        TextView mVersion = (TextView)findViewById(R.id.tv_version);
        // Stays null if the package lookup throws, and the label then shows an empty string
        // instead of the prefix with no number.
        String version = null;
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            version = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        mVersion.setText(version == null ? "" : "版本 " + version);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only closes this screen; nothing is saved.
                finish();
            }
        });
    }
    
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, KKAboutActivity.class));
    }
    
}
