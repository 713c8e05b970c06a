/*
 * A LinearLayout that inflates an empty-state layout into itself and keeps its image, message and
 * retry views. XML attributes can override the image, the message, text sizes, and the detail
 * text, its visibility and its color. At runtime setImageAndText shows a custom state with the
 * retry view hidden, while showNetError swaps in the network-error image and message and shows the
 * retry view. Clicks on the retry view go to the listener set with setOnRetryClick, if one is set.
 */
package com.obrilor.fwidget.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.util.Utils;

public class FSNoContentView extends LinearLayout{
    private TextView mImage;
    private TextView mText;
    private TextView mRetryButton;
    /**
     * Set by setOnRetryClick and null until then; while it is null, retry clicks do nothing.
     */
    private OnRetryButtonClick   mOnRetryClick;

    public interface OnRetryButtonClick {
        public void retry();
    }
    public FSNoContentView(Context context) {
        super(context);
        // Attaching to this view makes the inflated children its own, so findViewById in initView
        // can reach them; inflation must come before initView.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_default, this, true);
        initView();
    }

    public FSNoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_default, this, true);
        initView();
        // Attributes are read only after initView, so the views they change are already looked up.
        setAttrs(context, attrs);
    }
    
    @SuppressLint("NewApi")
	public FSNoContentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_default, this, true);
        initView();
        setAttrs(context, attrs);
    }
    private void initView() {
        mImage = (TextView) findViewById(R.id.default_image);
        mText = (TextView) findViewById(R.id.default_text);
        mRetryButton = (TextView) findViewById(R.id.default_retry);
        mRetryButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (null != mOnRetryClick) {
                    mOnRetryClick.retry();
                }
            }
        });
    }

    private void setAttrs(Context context, AttributeSet attrs) {
        // Each block below reads one attribute by its index in the FSNoContentView styleable array
        // and runs only when hasValue reports it set, so absent attributes keep the layout's own
        // values.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FSNoContentView);

        if (a.hasValue(1)) {
            int resourceId = a.getResourceId(1,
                    R.drawable.icon_default_bg);
            mImage.setBackgroundResource(resourceId);
        }
        if (a.hasValue(2)) {
            int textId = a.getResourceId(2,
                    R.string.subscribeitemnull);
            mText.setText(textId);
        }
        if (a.hasValue(0)) {
            float retrysize = a.getDimension(0, context.getResources().getDimension(
                    R.dimen.default_text_size));
            TextView retry = (TextView) findViewById(R.id.default_text);
            // getDimension already returns pixels, so the PX unit stops setTextSize from scaling
            // the value a second time.
            retry.setTextSize(TypedValue.COMPLEX_UNIT_PX, retrysize);

        }

        if (a.hasValue(7)) {
            // The GONE fallback is not reached in practice, because this block runs only when the
            // attribute is set; the raw int then goes through Utils.getRealVisibility before it is
            // applied.
            int visibility = a.getInt(7, View.GONE);
            visibility = Utils.getRealVisibility(
                    visibility,
                    0);
            TextView retry = (TextView) findViewById(R.id.default_detail_text);
            retry.setVisibility(visibility);
        }

        if (a.hasValue(3)) {
            int textId = a.getResourceId(3,
                    R.string.subscribeitemnull);
            TextView detail = (TextView) findViewById(R.id.default_detail_text);
            detail.setText(textId);
        }

        if (a.hasValue(4)) {
            // 单位为px
            float detailsize = a.getDimension(4, context.getResources().getDimension(
                    R.dimen.fontsize_2));
            TextView detail = (TextView) findViewById(R.id.default_detail_text);
            detail.setTextSize(TypedValue.COMPLEX_UNIT_PX, detailsize);
        }

        if (a.hasValue(5)) {
            ColorStateList colors = a.getColorStateList(5);
            TextView detail = (TextView) findViewById(R.id.default_detail_text);
            detail.setTextColor(colors);
        }
        // Releases the TypedArray after the last read; it must not be used afterwards.
        a.recycle();
    }

    public void setImageAndText(int imgId, int textId) {
    	// Hides the retry view, which showNetError may have made visible.
    	mRetryButton.setVisibility(GONE);
        mImage.setBackgroundResource(imgId);
        mText.setText(textId);
    }
    
    public void showNetError(){
    	mImage.setBackgroundResource(R.drawable.icon_no_wlan);
    	mText.setText(R.string.check_retry);
    	mRetryButton.setVisibility(VISIBLE);
    }

    public void setOnRetryClick(OnRetryButtonClick l) {
        mOnRetryClick = l;
    }
}
