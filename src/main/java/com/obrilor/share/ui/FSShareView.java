/*
 * Builds a four-column grid of share targets (Weibo, WeChat moments, WeChat, QQ, QQ Zone) and
 * sends a tapped item to the matching platform handler. While it is being constructed it reads the
 * FSShare singleton, which must already hold the placement type and share parameters. The
 * placement type picks padding and spacing, and the adapter is attached only if share parameters
 * exist. A tap maps the item to its name string resource and checks that the target app is
 * installed. It then hands mShareParam to FSShareWeiXin, FSShareQQ or WeiBoShareAcitivity, and
 * finally notifies the OnShareViewItemClick listener.
 */
package com.obrilor.share.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.FSShareDimens;
import com.obrilor.share.FSShareImpl;
import com.obrilor.share.R;
import com.obrilor.share.ShareParam;
import com.obrilor.share.adapter.ShareViewAdapter;
import com.obrilor.share.bll.FSShareQQ;
import com.obrilor.share.bll.FSShareWeiXin;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;

public class FSShareView extends GridView{

    private static final String TAG = FSShareView.class.getSimpleName();


    /**
     * Comes from FSShareImpl; setViewDimens picks a padding and spacing set from it, and the
     * adapter receives it to lay out each item.
     */
    public enum ShareViewPlaceType{
        /**影响内部item页面的摆放形式*/
        PLAYER_INNER,
        MEDIA_INNER
    }

    public enum PlatFormType{
        WEIXIN,
        WEIXIN_FRIEND_CIRCLE,
        QQ,
        QQ_ZONE,
        WEIBO,
    }

    /**分享页面view位置*/
    private ShareViewPlaceType mShareViewPlaceTypep;

    /**自定义gridview  adapter*/
    private ShareViewAdapter  mShareViewAdapter;

    /**cishareView控制整个控件的属性值*/
    private FSShareImpl mFsShareImpl;

    /**存储要分享的item相关数据*/
    private ArrayList<ShareParam.ShareViewItemData> mShareViewItemDatas
            = new ArrayList<ShareParam.ShareViewItemData>();

    /**分享参数*/
    private ShareParam mShareParam;

    /**
     * Optional callback run after every item tap, whether or not a share was started; when null, a
     * tap only attempts the share.
     */
    private OnShareViewItemClick mOnShareViewItemClick;

    public FSShareView(Context context) {
        super(context);
        initialize(null);
    }

    public FSShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }


    public FSShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(attrs);
    }

    /**
     * The singleton must be fetched before setViewDimens and initData read it, and setViewDimens
     * stores the placement type that updateShareView passes into the adapter. If no share
     * parameters are found, the item list is still filled but no adapter is set, so the grid stays
     * empty.
     */
    private void initialize(AttributeSet attrs){
        getFSShareImpl();
        initView();
        setViewListener();
        setViewDimens();
        if(!initData()){
            FSLogcat.e(TAG, "initialize() initData is failed!");
        }else{
            updateShareView();
        }
    }

    private void getFSShareImpl(){
        mFsShareImpl = (FSShareImpl)FSShare.getInstance();
    }

    private void initView(){
        setCacheColorHint(0);
        setGravity(Gravity.CENTER);
        setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        setSelector(android.R.color.transparent);
        // Four fixed columns for five items put four targets on the first row and one on the
        // second.
        setGridViewColum(4);
        setVisibility(View.VISIBLE);
    }

    /**
     * 设置view尺寸适配
     */
    private void setViewDimens(){
        // A null placement type leaves padding and spacing unchanged and only logs an error.
        mShareViewPlaceTypep = mFsShareImpl.getmShareViewPlaceType();
        if(mShareViewPlaceTypep != null){
            switch (mShareViewPlaceTypep){
                case PLAYER_INNER:
                    setPlayerShareViewDimens();
                    break;
                case MEDIA_INNER:
                    setMediaShareViewDimens();
                    break;
            }
        }else{
            FSLogcat.e(TAG, "setViewDimens() mShareViewPlaceTypep is null! ");
        }
    }

    private void setPlayerShareViewDimens(){
        // Base sizes are multiplied by FSShareDimens ratios and truncated by the int cast, so a
        // ratio of 1.5 gives 21 * 1.5 = 31.5, which becomes 31 px on each side. Player placement
        // scales widths by the inner width ratio, while media placement uses the window width
        // ratio.
        int paddingLeftRight =  (int)(21 *FSShareDimens.mInnerWidthRatio );
        setPadding(paddingLeftRight , 0 , paddingLeftRight , 0);

        setHorizontalSpacing((int)(35 * FSShareDimens.mInnerWidthRatio));
        setVerticalSpacing((int)(39 * FSShareDimens.mWindowHeigtRatio));
    }

    private void setMediaShareViewDimens(){
        int  paddingLeftRight = (int)(30 * FSShareDimens.mWindowWidthRatio);
        setPadding(paddingLeftRight , 0 , paddingLeftRight , 0);
        setHorizontalSpacing((int)(24 * FSShareDimens.mWindowWidthRatio));
        setVerticalSpacing((int)(30 * FSShareDimens.mWindowHeigtRatio));
    }


    /**
     * 设置gridview 列数
     * @param colum
     */
    private void setGridViewColum(int colum){
        setNumColumns(colum);
    }

    private void setViewListener(){
        setOnItemClickListener(getmOnItemClickListener());
    }

    private boolean initData(){
        initShareViewItemData();
        return getShareParam();
    }

    /**
     * Insertion order fixes grid positions: 0 Weibo, 1 WeChat moments, 2 WeChat, 3 QQ, 4 QQ Zone.
     * The click handler indexes this same list by position, and the adapter is built on it.
     */
    private void initShareViewItemData(){
        ShareParam.ShareViewItemData shareViewItemData;

        shareViewItemData = new ShareParam.ShareViewItemData(R.drawable.weibo_icon ,
                R.string.share_plat_form_weibo);
        mShareViewItemDatas.add(shareViewItemData);

        shareViewItemData = new ShareParam.ShareViewItemData(R.drawable.weixin_friend_circle_icon ,
                R.string.share_plat_form_weixin_friend_circle);
        mShareViewItemDatas.add(shareViewItemData);

        shareViewItemData = new ShareParam.ShareViewItemData(R.drawable.weixin_icon ,
                R.string.share_plat_form_weixin);
        mShareViewItemDatas.add(shareViewItemData);

        shareViewItemData = new ShareParam.ShareViewItemData(R.drawable.qq_icon ,
                R.string.share_plat_form_qq);
        mShareViewItemDatas.add(shareViewItemData);

        shareViewItemData = new ShareParam.ShareViewItemData(R.drawable.qq_zone_icon ,
                R.string.share_plat_form_qq_space);
        mShareViewItemDatas.add(shareViewItemData);
    }

    /**
     * Returns false only when the singleton holds no ShareParam; a non-null value is logged and
     * kept for every later share.
     */
    private boolean getShareParam(){
        mShareParam = mFsShareImpl.getmShareParam();
        if(mShareParam == null){
            return false;
        }else{
            FSLogcat.d(TAG, "mShareParam=" + mShareParam.toString());
            return true;
        }
    }

    /**
     * 更新分享view item
     */
    private void updateShareView(){
        // The adapter is created once on the application context and bound to mShareViewItemDatas;
        // later calls only refresh it.
        if(mShareViewAdapter == null){
            mShareViewAdapter = new ShareViewAdapter(getContext().getApplicationContext() ,
                    mShareViewItemDatas , mShareViewPlaceTypep);
            setAdapter(mShareViewAdapter);
        }else{
            mShareViewAdapter.notifyDataSetChanged();
        }
    }

    private OnItemClickListener getmOnItemClickListener(){
        return new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight to an entry of mShareViewItemDatas, so position 3
                // yields the QQ string id. The listener callback runs even if the target app
                // turned out to be missing.
                excuteShareViewItemClick(mShareViewItemDatas.get(position).getPlatFromName());
                handleOnClick();
            }
        };
    }

    /**
     * 执行share view item  点击事件
     * @param platFromName
     */
    public void excuteShareViewItemClick(int platFromName){
        // Each branch compares the resource id before checking installation, so only the tapped
        // platform is checked and only its missing-app toast can appear.
        IWeiboShareAPI weiboApi = FSShare.getInstance().getWeiBoAPI();
        IWXAPI weixin = FSShare.getInstance().getWeiXinAPI();

        if(platFromName == R.string.share_plat_form_weixin && isInstalledWeiXin(weixin)){
            new FSShareWeiXin(getContext()).clickShareViewItem(mShareParam ,
                    PlatFormType.WEIXIN);
        }

        if(platFromName == R.string.share_plat_form_weixin_friend_circle && isInstalledWeiXin(weixin)){
            new FSShareWeiXin(getContext()).clickShareViewItem(mShareParam ,
                    PlatFormType.WEIXIN_FRIEND_CIRCLE);
        }

        // QQ and QQ Zone both require the mobile QQ package and then go to FSShareQQ with the
        // matching PlatFormType.
        if(platFromName == R.string.share_plat_form_qq && isInstallQQ("com.tencent.mobileqq")){
            new FSShareQQ(getContext()).clickShareViewItem(mShareParam ,
                    PlatFormType.QQ);
        }
        if(platFromName == R.string.share_plat_form_qq_space && isInstallQQ("com.tencent.mobileqq")){
            new FSShareQQ(getContext()).clickShareViewItem(mShareParam ,
                    PlatFormType.QQ_ZONE);
        }
        // Weibo opens WeiBoShareAcitivity with the share parameters instead of using a helper
        // object.
        if(platFromName == R.string.share_plat_form_weibo && isInstalledWeibo(weiboApi)){
            WeiBoShareAcitivity.startActivity(getContext(), mShareParam);
        }
    }

    private void handleOnClick(){
        if(mOnShareViewItemClick != null){
            mOnShareViewItemClick.onShareViewItemClick();
        }
    }

    /**
     * 设置分享item点击事件
      */
    public void setmOnShareViewItemClick(OnShareViewItemClick mOnShareViewItemClick){
        this.mOnShareViewItemClick = mOnShareViewItemClick;
    }

    /**
     * 是否安装微博
     * @param weiboShareAPI 微博分享接口
     * @return true：安装，false：没安装
     */
    private boolean isInstalledWeibo(IWeiboShareAPI weiboShareAPI){
        // A null API object counts as not installed and shows the same toast as a missing app.
        if(weiboShareAPI != null && weiboShareAPI.isWeiboAppInstalled()){
            return true;
        }
        else{
            Toast.makeText(getContext() , getResources().getString
                    (R.string.share_not_install_app) ,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 是否安装微信
     * @param  weixin 微信分享接口
     * @return true : 安装 ，false：没安装
     */
    private boolean isInstalledWeiXin(IWXAPI weixin){
        if(weixin != null && weixin.isWXAppInstalled()){
            return true;
        }
        else{
            Toast.makeText(getContext() , getResources().getString(R.string.share_not_install_app) ,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * 是否安装QQ
     * @param name QQ包名称
     * @return true：安装 false：没安装
     */
    private boolean isInstallQQ(String name){
        if(!checkInstalledApk(name)){
            Toast.makeText(getContext() , getResources().getString(R.string.share_not_install_app) ,
                    Toast.LENGTH_SHORT).show();
            return false;
        }
        else{
            return true;
        }
    }

    /**
     *
     * @param name  包名称
     * @return true：安装 ，false:没有安装
     */
    private boolean checkInstalledApk(String name){
        // getPackageInfo throws when the package is absent, and any exception is treated as not
        // installed; flags 0 requests only basic package info.
        PackageManager packageManager = getContext().getPackageManager();
        PackageInfo packageInfos;
        try {
            packageInfos = packageManager.getPackageInfo(name, 0);
        }catch(Exception e){
            packageInfos = null;
        }
        if (packageInfos != null) {
            return true;
        }
        return false;
    }


    /**
     * view点击事件
     */
    public interface OnShareViewItemClick{
        /**
         * Fired with no arguments after any grid item tap; SharePageView uses it to report a page
         * click.
         */
        void onShareViewItemClick();
    }

    /**
     * Contract for a platform handler: share shareParam on the given platform.
     */
    public interface IshareViewItemClick{
        void clickShareViewItem(ShareParam shareParam ,
                                PlatFormType platFormType);
    }





}
