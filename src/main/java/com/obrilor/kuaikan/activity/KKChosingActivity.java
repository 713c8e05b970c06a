/*
 * Lets the user pick one of two options, marked by which of two images is visible. On confirm it
 * stores the choice as an int preference, initialises FSDas with this activity, reports the value
 * through FSKKUmengReporter, opens KKMainActivity and closes itself. The choice lives in uc, which
 * each tap on a label overwrites, so only the last tap before confirm counts.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;

public class KKChosingActivity extends FSBaseActivity implements View.OnClickListener {
    
    private TextView maleTv;
    private TextView femaleTv;
    private ImageView maleIv;
    private ImageView femaleIv;
    private Button confirm;
    /**
     * Holds 1 after a tap on the male label or 2 after the female label; it starts at 1 to match
     * the default in onCreate, where only the male image stays visible.
     */
    private int uc = 1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.kk_activity_chosing);
        maleTv = (TextView) findViewById(R.id.kk_male_tv);
        femaleTv = (TextView) findViewById(R.id.kk_female_tv);
        maleIv = (ImageView) findViewById(R.id.kk_male_iv);
        femaleIv = (ImageView) findViewById(R.id.kk_female_iv);
        confirm = (Button) findViewById(R.id.kk_chose_btn);
        // default select the male
        femaleIv.setVisibility(View.INVISIBLE);
        
        maleTv.setOnClickListener(this);
        femaleTv.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }
    
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, KKChosingActivity.class));
    }
    
    @Override
    public void onClick(View v) {
        if (v == maleTv) {
            maleIv.setVisibility(View.VISIBLE);
            femaleIv.setVisibility(View.INVISIBLE);
            uc = 1;
        } else if (v == femaleTv) {
            maleIv.setVisibility(View.INVISIBLE);
            femaleIv.setVisibility(View.VISIBLE);
            uc = 2;
        } else if (v == confirm) {
            // Stored first, then FSDas is initialised and the same value is reported as a string,
            // so uc 2 is sent as "2".
            FSPreference.getInstance().putInt(FSPreference.PrefID.KK_PREF_SEX, uc);
            FSDas.getInstance().init(KKChosingActivity.this);
            FSKKUmengReporter.getInstance().sexReport(this, String.valueOf(uc));
            KKMainActivity.start(this);
            finish();
        }
    }
    
}
