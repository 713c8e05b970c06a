/*
 * Extends the list base adapter with item size, spacing and template fields and a view-count
 * formatter for sub-channel adapters. Both constructors call initSpace and initItemWidthAndHeight,
 * whose bodies are empty, so getItemWidth, getItemHeight and getmSpace return 0. Subclasses supply
 * the image aspect ratio and image loading through the abstract methods.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.obrilor.kuaikan.ecyuan.mobile.R;

import java.math.BigDecimal;
import java.util.List;

public abstract class KKSubChannelBaseAdapter<T> extends KKListBaseAdapter<T> {

    private int mItemWidth;
    private int mItemHeight;

    protected String mTemplate;

    private float mSpace = 0;

    public KKSubChannelBaseAdapter(Context context, int aligment, List<T> items) {
        super(context, items);
        initSpace(context);
        initItemWidthAndHeight(context, aligment);
    }

    public KKSubChannelBaseAdapter(Context context, int aligment, List<T> items, String template) {
        super(context, items);
        mTemplate = template;
        initSpace(context);
        initItemWidthAndHeight(context, aligment);
    }

    private void initSpace(Context context) {

    }

    private void initItemWidthAndHeight(Context context, int aligment) {

    }

    public int getItemWidth() {
        return mItemWidth;
    }

    public int getItemHeight() {
        return mItemHeight;
    }

    @Override
    public void releaseData() {
        super.releaseData();
    }

    public float getmSpace() {
        return mSpace;
    }

    /**
     * Below 10000 the count prints as is. From 10000 up to 100000000 it becomes vv/10000 rounded
     * half up to one decimal into R.string.tenthousand, e.g. 123456 gives 12.3. At 100000000 and
     * above it becomes vv/100000000 into R.string.calculate, e.g. 250000000 gives 2.5.
     */
    protected String getVvString(long vv) {
        String vv_s = null;
        if (vv < 10000) {
            vv_s = String.valueOf(vv);
        } else if (vv >= 10000 && vv < 100000000) {
            double vv_double = (double) vv / 10000;
            BigDecimal bd = new BigDecimal(vv_double);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            // doubleValue() + "" prints a whole result with a trailing .0, so 120000 yields "12.0"
            // inside the format.
            vv_s = mContext.getResources().getString(R.string.tenthousand, bd.doubleValue() + "");
        } else {
            double vv_double = (double) vv / 100000000;
            BigDecimal bd = new BigDecimal(vv_double);
            bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
            vv_s = mContext.getResources().getString(R.string.calculate, bd.doubleValue() + "");
        }

        return vv_s;
    }

    public abstract int getImageWidthRatio();

    public abstract int getImageHeightRatio();

    public abstract void displayImage(String url, ImageView view);

}
