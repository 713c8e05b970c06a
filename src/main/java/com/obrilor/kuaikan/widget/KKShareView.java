/*
 * A four-column grid of share targets (WeChat Moments, WeChat, QQ, QQ Zone, Weibo and copy link).
 * During construction it reads its ShareParam and place type from the FSShare instance, and it
 * attaches an adapter only when a ShareParam is present. A tap maps the grid position to that
 * item's platform string id and checks that the matching app is installed. It then reports the
 * share with the page fields from setPageReporter and hands the ShareParam to the WeChat, QQ or
 * Weibo sharer, or copies its video URL. After every tap the optional OnShareViewItemClick
 * callback runs, whether or not a share started.
 */
package com.obrilor.kuaikan.widget;

import android.annotation.SuppressLint;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.obrilor.kuaikan.adapter.KKShareViewAdapter;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.share.FSLogcat;
import com.obrilor.share.FSShare;
import com.obrilor.share.FSShareDimens;
import com.obrilor.share.FSShareImpl;
import com.obrilor.share.ShareParam;
import com.obrilor.share.bll.FSShareQQ;
import com.obrilor.share.bll.FSShareWeiXin;
import com.obrilor.share.ui.FSShareView;
import com.obrilor.share.ui.WeiBoShareAcitivity;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;

public class KKShareView extends GridView {
	private static final String TAG = KKShareView.class.getSimpleName();

	/**
	 * Read from the FSShare instance in getShareParam; every share branch passes it on, and the
	 * copy branch reads its video URL.
	 */
	private ShareParam mShareParam;
	/**
	 * Created lazily by updateShareView; stays null when no ShareParam was available at
	 * construction, so the grid has no items.
	 */
	private KKShareViewAdapter mShareViewAdapter;
	private FSShareImpl mFsShareImpl;
	private FSShareView.OnShareViewItemClick mOnShareViewItemClick;
	/**
	 * Page, page id and video id are only stored and forwarded to each share report; they stay
	 * null until setPageReporter is called.
	 */
	private String mPage;
	private String mPageid;
	
	private String mVid;
	
	public interface IshareViewItemClick
	{
		abstract void clickShareViewItem(ShareParam shareParam, FSShareView.PlatFormType type);
	}
	
	private FSShareView.ShareViewPlaceType mShareViewPlaceTypep;
	/**
	 * Initialized at declaration, so it already exists when the constructors call initialize; its
	 * order fixes grid positions, with position 0 the Moments item and position 5 the copy item.
	 */
	private ArrayList<ShareParam.ShareViewItemData> mShareViewItemDatas = new ArrayList<ShareParam.ShareViewItemData>();

	public KKShareView(Context context)
	{
		super(context);
		initialize(null);
	}

	public KKShareView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize(attrs);
	}

	public KKShareView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize(attrs);
	}

	/**
	 * Order matters: the FSShareImpl must be fetched first because setViewDimens and getShareParam
	 * read it, and initData fills the item list before updateShareView hands it to the adapter.
	 * The attrs argument is not read.
	 */
	private void initialize(AttributeSet attrs)
	{
		getFSShareImpl();

		initView();

		setViewListener();

		setViewDimens();

		// False means the share instance holds no ShareParam; the error is only logged and no
		// adapter is attached, so the grid shows nothing.
		boolean isSuccess = initData();
		if (!isSuccess)
		{
			FSLogcat.e(TAG, "initialize() initData is failed!");
		} else
		{
			updateShareView();
		}
	}
	
	/**
	 * Call before the user taps an item, since excuteShareViewItemClick reads these values at tap
	 * time.
	 */
	public void setPageReporter(String page, String pageid, String vid)
	{
		mPage = page;
		mPageid = pageid;
		mVid = vid;
	}

	private void getFSShareImpl()
	{
		mFsShareImpl = (FSShareImpl) FSShare.getInstance();
	}

	private void initView()
	{
		// A zero cache colour hint and a transparent selector keep the grid from painting a
		// background or highlight behind items.
		setCacheColorHint(0);
		setGravity(Gravity.CENTER);
		setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		setSelector(android.R.color.transparent);
		setGridViewColum(4);
		setVisibility(View.VISIBLE);
	}

	private void setViewDimens()
	{
		// The place type is also passed to the adapter in updateShareView; the switch below has
		// only a default case, so no padding or spacing is set here.
		mShareViewPlaceTypep = mFsShareImpl.getmShareViewPlaceType();
		if (mShareViewPlaceTypep == null)
		{
			FSLogcat.e(TAG, "setViewDimens() mShareViewPlaceTypep is null! ");
		} else
		{
			switch (mShareViewPlaceTypep)
			{
				default:
				break;
			}
		}
	}

	private void setPlayerShareViewDimens()
	{
		// Design values are scaled by FSShareDimens ratios; with an inner width ratio of 1.5 the
		// side padding is (int)(21 * 1.5) = 31 px.
		int padding = (int) (21 * FSShareDimens.mInnerWidthRatio);
		setPadding(padding, 0, padding, 0);
		setHorizontalSpacing((int) (35 * FSShareDimens.mInnerWidthRatio));
		setVerticalSpacing((int) (39 * FSShareDimens.mWindowHeigtRatio));
	}

	private void setMediaShareViewDimens()
	{
		// Same scaling scheme with window-width based padding and horizontal spacing; a width
		// ratio of 2.0 gives 60 px padding and 48 px spacing.
		int padding = (int) (30 * FSShareDimens.mWindowWidthRatio);
		setPadding(padding, 0, padding, 0);
		setHorizontalSpacing((int) (24 * FSShareDimens.mWindowWidthRatio));
		setVerticalSpacing((int) (30 * FSShareDimens.mWindowHeigtRatio));
	}

	private void setGridViewColum(int numColumns)
	{
		setNumColumns(numColumns);
	}

	private void setViewListener()
	{
		setOnItemClickListener(getmOnItemClickListener());
	}

	private boolean initData()
	{
		initShareViewItemData();

		// The item list is always filled; only the ShareParam lookup decides the result.
		return getShareParam();

	}

	private void initShareViewItemData()
	{
		// 朋友圈
		ShareParam.ShareViewItemData shareViewItemData = new ShareParam.ShareViewItemData(R.drawable.kk_weixin_friend_circle_icon,
				R.string.share_plat_form_weixin_friend_circle);
		mShareViewItemDatas.add(shareViewItemData);
		// 微信
		ShareParam.ShareViewItemData shareViewItemData1 = new ShareParam.ShareViewItemData(R.drawable.kk_weixin_icon,
				R.string.share_plat_form_weixin);
		mShareViewItemDatas.add(shareViewItemData1);
		// qq
		ShareParam.ShareViewItemData shareViewItemData2 = new ShareParam.ShareViewItemData(R.drawable.kk_qq_icon, R.string.share_plat_form_qq);
		mShareViewItemDatas.add(shareViewItemData2);
		// qq 空间
		ShareParam.ShareViewItemData shareViewItemData3 = new ShareParam.ShareViewItemData(R.drawable.kk_qq_zone_icon,
				R.string.share_plat_form_qq_space);
		mShareViewItemDatas.add(shareViewItemData3);
		// 微博
		ShareParam.ShareViewItemData shareViewItemData4 = new ShareParam.ShareViewItemData(R.drawable.kk_weibo_icon,
				R.string.share_plat_form_weibo);
		mShareViewItemDatas.add(shareViewItemData4);

		// 复制
		ShareParam.ShareViewItemData shareViewItemData5 = new ShareParam.ShareViewItemData(R.drawable.kk_copy, R.string.share_copy);
		mShareViewItemDatas.add(shareViewItemData5);
	}

	/**
	 * Returns true when the FSShare instance holds a ShareParam and false when it holds none; the
	 * local flag carries that meaning despite its name.
	 */
	private boolean getShareParam()
	{
		mShareParam = mFsShareImpl.getmShareParam();

		boolean isShareParamNull;
		if (mShareParam == null)
		{
			isShareParamNull = false;
		} else
		{
			FSLogcat.d(TAG, "mShareParam=" + mShareParam.toString());

			isShareParamNull = true;
		}

		return isShareParamNull;
	}

	private void updateShareView()
	{
		// The adapter is built only on the first call; later calls just notify the existing
		// adapter.
		if (mShareViewAdapter == null)
		{
			mShareViewAdapter = new KKShareViewAdapter(getContext().getApplicationContext(), mShareViewItemDatas,
					mShareViewPlaceTypep);
			setAdapter(mShareViewAdapter);
		} else
		{
			mShareViewAdapter.notifyDataSetChanged();
		}
	}

	private OnItemClickListener getmOnItemClickListener()
	{
		return new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> gridView, View view, int position, long id)
			{
				// Positions line up with mShareViewItemDatas because the adapter was built from
				// that list; the item's platform name is a string resource id used as the platform
				// key.
				int resourceId = mShareViewItemDatas.get(position).getPlatFromName();
				excuteShareViewItemClick(resourceId);

				// Runs after every tap, even when the share was skipped because the target app is
				// missing.
				handleOnClick();
			}
		};
	}

	/**
	 * Each condition tests the resource id first, so && short-circuiting runs the install check,
	 * and its 'not installed' toast, only for the tapped platform. When that app is missing no
	 * later branch matches, and nothing is reported or shared. On a match the tap is reported with
	 * a short platform tag before the share starts.
	 */
	public void excuteShareViewItemClick(int resourceId)
	{
		// parse resource id
		IWeiboShareAPI weiboApi = FSShare.getInstance().getWeiBoAPI();
		IWXAPI weixin = FSShare.getInstance().getWeiXinAPI();
		String tag;
		
		if (resourceId == R.string.share_plat_form_weixin && isInstalledWeiXin(weixin))
		{
			tag = "wx";
			FSKKUmengReporter.getInstance().shareReport(getContext(), mVid, tag, mPage, mPageid);
			
			new FSShareWeiXin(getContext()).clickShareViewItem(mShareParam, FSShareView.PlatFormType.WEIXIN);
		} else if (resourceId == R.string.share_plat_form_weixin_friend_circle && isInstalledWeiXin(weixin))
		{
			tag = "quan";
			FSKKUmengReporter.getInstance().shareReport(getContext(), mVid, tag, mPage, mPageid);
	
			new FSShareWeiXin(getContext()).clickShareViewItem(mShareParam, FSShareView.PlatFormType.WEIXIN_FRIEND_CIRCLE);
		} else if (resourceId == R.string.share_plat_form_qq && isInstallQQ("com.tencent.mobileqq"))
		{
			tag = "qq";
			FSKKUmengReporter.getInstance().shareReport(getContext(), mVid, tag, mPage, mPageid);
			
			new FSShareQQ(getContext()).clickShareViewItem(mShareParam, FSShareView.PlatFormType.QQ);
		} else if (resourceId == R.string.share_plat_form_qq_space && isInstallQQ("com.tencent.mobileqq"))
		{
			tag = "qzone";
			FSKKUmengReporter.getInstance().shareReport(getContext(), mVid, tag, mPage, mPageid);
	
			new FSShareQQ(getContext()).clickShareViewItem(mShareParam, FSShareView.PlatFormType.QQ_ZONE);
		} else if (resourceId == R.string.share_plat_form_weibo && isInstalledWeibo(weiboApi))
		{
			tag = "wb";
			FSKKUmengReporter.getInstance().shareReport(getContext(), mVid, tag, mPage, mPageid);
			
			// Weibo goes through a separate activity that receives the ShareParam, instead of
			// through a sharer object.
			WeiBoShareAcitivity.startActivity(getContext(), mShareParam);
		} else if (resourceId == R.string.share_copy)
		{
			//复制
			tag = "copy";
			FSKKUmengReporter.getInstance().shareReport(getContext(), mVid, tag, mPage, mPageid);
			// The copy item needs no installed app; it copies the ShareParam's video URL.
			copy(mShareParam.getVideoUrl());
		}
	}
	/**
	 *
	 * api11之前使用
	 * android.text.ClipboardManager
	 * api11之后
	 * android.content.ClipboardManager
	 *
	 * @param content
	 * 将String内容放入系统剪贴板里。
	 */
	@SuppressLint("NewApi")
	private void copy(String content) {
		// 得到剪贴板管理器
		ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

		// A null URL shows the error toast; otherwise the trimmed text replaces the clipboard
		// content and a confirmation toast is shown.
		if(content != null) { // 考虑到为空的情况
			cmb.setText(content.trim());
			showToast(R.string.share_copy_toast);
		}else {
			showToast(R.string.share_copy_toast_error);
		}
	}
	
	private void handleOnClick()
	{
		if (mOnShareViewItemClick != null)
		{
			mOnShareViewItemClick.onShareViewItemClick();
		}
	}

	public void setmOnShareViewItemClick(FSShareView.OnShareViewItemClick mOnShareViewItemClick)
	{
		this.mOnShareViewItemClick = mOnShareViewItemClick;
	}

	/**
	 * A missing API object and a missing Weibo app are treated alike: a 'not installed' toast and
	 * false.
	 */
	private boolean isInstalledWeibo(IWeiboShareAPI weiboShareAPI)
	{
		boolean isInstallWeiXinSuccess;
		if (weiboShareAPI == null || !weiboShareAPI.isWeiboAppInstalled())
		{
			showToast(R.string.share_not_install_app);
			isInstallWeiXinSuccess = false;
		} else
		{
			isInstallWeiXinSuccess = true;
		}

		return isInstallWeiXinSuccess;
	}

	private boolean isInstalledWeiXin(IWXAPI weixin)
	{
		boolean isInstallWeiXinSuccess;
		if (weixin == null || !weixin.isWXAppInstalled())
		{
			showToast(R.string.share_not_install_app);
			isInstallWeiXinSuccess = false;
		} else
		{
			isInstallWeiXinSuccess = true;
		}

		return isInstallWeiXinSuccess;
	}

	/**
	 * Same contract as the other install checks, but based on a package name through
	 * checkInstalledApk.
	 */
	private boolean isInstallQQ(String packageName)
	{
		boolean isInstallQQSuccess;
		if (!checkInstalledApk(packageName))
		{
			isInstallQQSuccess = false;
			showToast(R.string.share_not_install_app);
		} else
		{
			isInstallQQSuccess = true;
		}

		return isInstallQQSuccess;
	}

	private void showToast(int id)
	{
		Toast.makeText(getContext(), getResources().getString(id), Toast.LENGTH_SHORT).show();
	}

	/**
	 * getPackageInfo throws when the package is not installed; the exception is swallowed and the
	 * method returns false.
	 */
	private boolean checkInstalledApk(String packageName)
	{
		boolean isInsatlled = false;
		PackageManager packageManager = getContext().getPackageManager();
		try
		{
			PackageInfo packageInfos = packageManager.getPackageInfo(packageName, 0);
			if (packageInfos != null)
			{
				isInsatlled = true;
			}
		} catch (Exception e)
		{
		}
		return isInsatlled;
	}
}
