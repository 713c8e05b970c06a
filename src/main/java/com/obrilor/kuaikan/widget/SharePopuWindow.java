/*
 * Shows a full-screen, focusable popup whose content is a share page view for one video. The
 * constructor first stores the page, page id and video id, then hands the video to the shared
 * share-data helper and sets the share view placement, then builds the view. The page view gets
 * the stored values for reporting and a listener that dismisses the popup when the page is
 * clicked.
 */
package com.obrilor.kuaikan.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obrilor.kuaikan.utils.ShareDataBuildHelper;
import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.R;
import com.obrilor.share.ui.FSShareView;
import com.obrilor.video.entity.FSKKSubStanceEntity;

@SuppressLint("ViewConstructor")
public class SharePopuWindow extends PopupWindow {

    private static final String TAG = SharePopuWindow.class.getSimpleName();

    private String mPage;
    private String mPageid;
    private String mVid;

    public SharePopuWindow(Context context, FSKKSubStanceEntity.KKVideo baseEntity, String page, String pageid) {
        super(context);
        mPage = page;
        mPageid = pageid;
        // A null entity leaves the video id null rather than failing here.
        mVid = baseEntity != null ? baseEntity.getId() : null;
        // This must run before initView. With a null entity it only logs and returns, but the view
        // is still built and shown.
        initShareData(context, baseEntity);
        initView(context);
    }

    private void initView(Context context) {
        setViewDimens(context);
        
        KKSharePageView mKKSharePageView = new KKSharePageView(context);
        // The three fields are assigned in the constructor before initView runs, so the reporter
        // gets real values.
        mKKSharePageView.setPageReporter(mPage, mPageid, mVid);
        mKKSharePageView.setOnSharePageClickListener(mSharePageClickListener);
        setContentView(mKKSharePageView);
    }


    private void setViewDimens(Context context) {
        // Focusable plus outside-touchable, together with a background drawable, lets the popup
        // take key events and close on touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources()
                .getDrawable(R.drawable.share_page_view_shape));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void initShareData(Context context, FSKKSubStanceEntity.KKVideo baseEntity) {
        if (baseEntity == null) {
            FSLogcat.e(TAG, "initShareData() baseEntity is null");
            return;
        }
        ShareDataBuildHelper dataBuildHelper = ShareDataBuildHelper.getInstance(context);
        dataBuildHelper.initShareVideo(baseEntity);
        FSShare.getInstance().setShareViewPlace(FSShareView.ShareViewPlaceType.MEDIA_INNER);
    }

    /**
     * Field initializers run right after super() and before the rest of the constructor body, so
     * this listener is not null when initView attaches it. The isShowing check skips dismiss when
     * the popup is already closed.
     */
    KKSharePageView.OnSharePageClickListener mSharePageClickListener = new KKSharePageView.OnSharePageClickListener() {

        @Override
        public void onSharePageClick() {
            if (isShowing()) {
                dismiss();
            }
        }
    };

}
