/*
 * Shows a Weibo preview card holding a thumbnail, a title and a description, inflated from
 * view_share_template. Inflation happens in the constructor, so the child fields are ready before
 * content is set. Content comes from resource ids or from in-memory data and can be read back
 * through the getters. setViewDimens then scales the thumbnail, the padding and the text sizes
 * from FSShareDimens ratios.
 */
package com.obrilor.share.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.share.FSShareDimens;
import com.obrilor.share.R;

/**
 * 微博分享内容区域
 */
public class WeiBoShareItemView extends LinearLayout {
    
    private ImageView mThumbView;
    
    private RelativeLayout mShareItemRightLayout;
    private TextView mShareTitleView;
    private TextView mShareDescView;
    
    /**
     * 构造函数.
     * @param context 上下文.
     */
    public WeiBoShareItemView(Context context) {
        // Delegates to the two-argument constructor, so inflation happens in a single place.
        this(context, null);
    }
    
    /**
     * 构造函数.
     * @param context 上下文.
     * @param attrs attrs.
     */
    public WeiBoShareItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating here fills the child fields that the init methods and setViewDimens
        // dereference.
        initialize(context);
    }
    
    /**
     * 使用资源，初始化分享在微博上的UI显示内容.
     * @param thumbResId
     * @param shareTitleResId
     * @param shareDescResId
     * @param shareUrlResId 不使用.
     */
    public void initWithRes(
            int thumbResId,
            int shareTitleResId,
            int shareDescResId,
            int shareUrlResId) {
        // shareUrlResId is accepted but not used.
        mThumbView.setImageResource(thumbResId);
        mShareTitleView.setText(shareTitleResId);
        mShareDescView.setText(shareDescResId);
    }

    /**
     * 使用内存数据，初始化微博上的内容.
     * @param thumb 缩略图，在微博上显示的图像信息.
     * @param shareTitle 微博的标题.
     * @param shareDesc 分享的描述，适用该视频在看看的位置
     */
    public void initWithData(Drawable thumb, String shareTitle, String shareDesc) {
        mThumbView.setImageDrawable(thumb);
        mShareTitleView.setText(shareTitle);
        mShareDescView.setText(shareDesc);
    }
    
    /**
     * 获取微博上显示的缩略图像.
     * @return 缩略图像.
     */
    public Drawable getThumbDrawable() {
        return mThumbView.getDrawable();
    }
    
    /**
     * 从缩略图获取Bitmap对象.
     * @return Bitmap对象.
     */
    public Bitmap getThumbBitmap() {
        // Requires the thumbnail to be a BitmapDrawable. The activity supplies one through
        // initWithData, but a resource image of another drawable type makes this cast throw.
        return ((BitmapDrawable) mThumbView.getDrawable()).getBitmap();
    }
    
    /**
     * 获取微博的标题.
     * @return 微博的标题.
     */
    public String getShareTitle() {
        return mShareTitleView.getText().toString();
    }
    
    /**
     * 获取分享的描述，适用该视频在看看的位置
     * @return 描述.
     */
    public String getShareDesc() {
        return mShareDescView.getText().toString();
    }
    
    /**
     * 初始化动作，内部使用
     * @param context 上下文.
     */
    public void initialize(Context context) {
        initView(context);
    }
    
    private void initView(Context context) {
        // The template is inflated with this view as its parent, so its children become children
        // of this layout.
        LayoutInflater.from(context).inflate(R.layout.view_share_template, this);
        mShareItemRightLayout = (RelativeLayout) findViewById(R.id.item_share_right_layout);
        mThumbView = (ImageView) findViewById(R.id.item_share_thumb_image);
        mShareTitleView = (TextView) findViewById(R.id.item_share_title_view);
        mShareDescView = (TextView) findViewById(R.id.item_share_desc_view);
    }

    /**
     * 设置界面的大小跟背景图片比例相匹配.
     */
    public void setViewDimens() {
        int padding = (int) (9.0F * FSShareDimens.mWindowWidthRatio);
        RelativeLayout.LayoutParams layoutParams = 
                (RelativeLayout.LayoutParams) mThumbView.getLayoutParams();
        // The thumbnail height equals the card height computed by the activity, and the width
        // keeps a 151:86 ratio. For example, a height of 172 gives (172 * 151) / 86 = 302.
        layoutParams.height = (int) (FSShareDimens.mWindowWidth * FSShareDimens.mHeightWidthRatio);
        layoutParams.width = (layoutParams.height *
                151) / 86;
        layoutParams.setMargins(padding, padding, 0, padding);
        mThumbView.setLayoutParams(layoutParams);
        
        // 设置内部边距
        padding = (int) (15.0F * FSShareDimens.mWindowWidthRatio);
        // The text column gets a larger, scaled padding on three sides and none at the bottom.
        mShareItemRightLayout.setPadding(padding, padding, padding, 0);
        
        // 设置文字大小
        mShareTitleView.setTextSize(21.0F * FSShareDimens.mWindowWidthRatio / FSShareDimens.mScaleDensity);
        // These sizes stay floats in sp, so unlike the activity's getTextSize they are not
        // truncated. For example, 18 at ratio 2.0 and scale density 3.0 gives 12 sp.
        mShareDescView.setTextSize(18.0F * FSShareDimens.mWindowWidthRatio / FSShareDimens.mScaleDensity);
    }
}
