/*
 * Share page that inflates view_share_media into itself, sizes its title and cancel row from
 * FSShareDimens, and hosts an FSShareView grid. Three actions raise the same
 * OnSharePageClickListener event: tapping the cancel row, releasing a touch above the bottom
 * layout, and tapping any share item. The embedded FSShareView reads the FSShare singleton while
 * it is inflated, so the share setup must be done before this view is constructed.
 */
package com.obrilor.share.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrilor.share.FSShareDimens;
import com.obrilor.share.R;

/**
 * 分享视频view
 */
public class SharePageView extends LinearLayout {

    /**分享view*/
    private FSShareView mShareView;

    /**
     * Inflating with this view as root attaches the layout and returns this view itself, so the
     * touch listener set on it covers the whole page.
     */
    private View mSharePageView;

    /**底部iew分享控件以上部分*/
    private LinearLayout mBottomLayout;

    private OnSharePageClickListener mOnSharePageClickListener;

    /**分享title*/
    private TextView mSharePageTitle;

    /**取消title*/
    private TextView mShareCancel;

    /**编写cancel比较大点击事件控件*/
    private LinearLayout mCancelLayout;

    public SharePageView(Context context) {
        super(context);
        initialize(context);
    }

    @SuppressLint("NewApi")
    public SharePageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public SharePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    /**
     * initView must run first because the listeners are attached to the views it looks up.
     */
    private void initialize(Context context){
        initView(context);
        setViewListener();
    }

    private void initView(Context context){
        mSharePageView = LayoutInflater.from(context).inflate(R.layout.view_share_media , this);
        mShareView = (FSShareView)findViewById(R.id.share_view_layout);
        mSharePageTitle = (TextView)findViewById(R.id.share_media_title);
        mShareCancel = (TextView)findViewById(R.id.share_media_cancel);
        mCancelLayout = (LinearLayout)findViewById(R.id.share_media_cancel_layout);
        mBottomLayout = (LinearLayout)findViewById(R.id.share_media_bottom_layout);

        setViewDimens();
    }

    private void setViewListener(){
        mCancelLayout.setOnClickListener(getClickListener());
        mSharePageView.setOnTouchListener(getTouchListener());
        mShareView.setmOnShareViewItemClick(getShareViewItemClick());
    }

    private FSShareView.OnShareViewItemClick getShareViewItemClick(){
        return new FSShareView.OnShareViewItemClick() {
            @Override
            public void onShareViewItemClick() {
                handleSharePageClick();
            }
        };
    }

    private OnTouchListener getTouchListener(){
        return new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int layoutHeight = mBottomLayout.getTop();
                // With the bottom layout's top at 800, an ACTION_UP at y 300 reports a click and
                // one at y 900 does nothing. Returning true for every event, ACTION_DOWN included,
                // is what lets the later ACTION_UP reach this listener.
                if(((int)motionEvent.getY()  <  layoutHeight) &&
                        motionEvent.getAction() == MotionEvent.ACTION_UP){
                    handleSharePageClick();
                }
                return true;
            }
        };
    }

    private OnClickListener getClickListener(){
        return new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the cancel row registers this listener, so every click it receives passes
                // the id check.
                if(view.getId() == R.id.share_media_cancel_layout){
                    handleSharePageClick();
                }
            }
        };
    }

    /**
     * 设置view适配
     */
    private void setViewDimens(){
        setLayoutParams();
        setTextSize();
    }

    /**
     * 设置view  layoutParams
     */
    private void setLayoutParams(){
        // Margins scale with the window height ratio, so a ratio of 2 gives the title 42 px above
        // and 60 px below.
        LayoutParams  layoutParams = (LayoutParams)mSharePageTitle.getLayoutParams();
        layoutParams.setMargins(0 ,
                (int)(21 * FSShareDimens.mWindowHeigtRatio) ,  0  ,
                (int)(30 * FSShareDimens.mWindowHeigtRatio));
        mSharePageTitle.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams)mCancelLayout.getLayoutParams();
        layoutParams.setMargins(0 ,
                (int)(21 * FSShareDimens.mWindowHeigtRatio) , 0  , 0);

        // The cancel text gets 25 scaled px above and below inside the cancel row.
        layoutParams = (LayoutParams)mShareCancel.getLayoutParams();
        layoutParams.setMargins(0 , (int)(25 * FSShareDimens.mWindowHeigtRatio), 0 ,
                (int)(25 * FSShareDimens.mWindowHeigtRatio));
    }

    /**
     * 设置view字体大小
     */
    private void setTextSize(){
        // setTextSize(float) takes sp, so the scaled size is divided by mScaleDensity; a width
        // ratio of 2 with mScaleDensity 3 gives 21 * 2 / 3 = 14 sp for the title.
        mSharePageTitle.setTextSize((21 * FSShareDimens.mWindowWidthRatio /
                FSShareDimens.mScaleDensity));
        mShareCancel.setTextSize((24 * FSShareDimens.mWindowWidthRatio /
                FSShareDimens.mScaleDensity));
    }


    /**
     * With no listener set, all three page actions are ignored.
     */
    private void handleSharePageClick(){
        if(mOnSharePageClickListener != null){
            mOnSharePageClickListener.onSharePageClick();
        }
    }


    public void setOnSharePageClickListener(OnSharePageClickListener sharePageClick){
        this.mOnSharePageClickListener = sharePageClick;
    }

    /**
     * 页面点击事件
     */
    public interface OnSharePageClickListener{
        void onSharePageClick();
    }
}
