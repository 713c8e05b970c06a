/*
 * Builds the app's main page. It requests the title-bar channel list, keeps only the channels with
 * a known template, and turns them into a horizontal row of tab TextViews and a ViewPager whose
 * pages are made per channel by a template factory. Tabs and pager stay in step: tapping a tab
 * moves the pager, and a page change reselects the tab and scrolls the indicator to centre it. The
 * main views stay hidden until the first successful response, and failures on that first load show
 * an error view instead. The fragment also owns a reusable search dialog, feedback and menu
 * buttons, and a network observer that toggles an error layout.
 */
package com.obrilor.kuaikan.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKFeedbackActivity;
import com.obrilor.kuaikan.activity.KKMainActivity;
import com.obrilor.kuaikan.activity.KKSearchActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.utils.FSOpen;
import com.obrilor.kuaikan.utils.FSUMeng;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKSubChannelsEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSScreen;

import java.util.ArrayList;
import java.util.List;

public class KKMainFragment extends KKSubChannelBaseFragment {
	public static final String CLASS_ACTION = "主页";
	protected final String TAG = "KKMainFragment";
	public static final int CHANNELREQUEST = 1;
	public static final int CHANNELRESULT = 10;
	public ImageView shade_left;
	public ImageView shade_right;
	/**
	 * The one source for the tab count, the adapter count and the page contents. It must be
	 * refilled before initTabColumn and initFragment run.
	 */
	private List<FSKKSubChannelsEntity.SubChannel> userChannelList = new ArrayList<>(); 
	private LinearLayout mTopContent;
	private LinearLayout mTopMenu;

	private RelativeLayout mTopLay;
	private HorizontalScrollView mIndicator;
	private ViewPager mViewPager;
	/**
	 * Index of the selected tab. initTabColumn reads it to re-mark the selection when it rebuilds
	 * the row.
	 */
	private int columnSelectIndex = 0; // 记录index
	private int mScreenWidth = 0;
	private ImageView mFeedBack;
	private ImageView mSearch;
	/**
	 * URL of the last title-bar request. onFSHandlerSuccess ignores any response whose URL
	 * differs.
	 */
	private String url;
	private KKMainActivity mMainActivity;
	/**
	 * List handed to the pager adapter. initFragment clears it before each adapter refresh.
	 */
	private ArrayList<Fragment> mSubFragments = new ArrayList<Fragment>();
	private VideosFragmentPagerAdapter mAdapetr;
	private LinearLayout mNetHintView;
	private View mNetErrorView = null;
	private boolean mNetCanBeUsed = true;
	private Dialog searchDialog;
	private View searchView;
	private EditText searchEdit;
	private TextView searchButton;
	
	/**
	 * Set once a non-empty title list has arrived. After that, failures no longer replace the
	 * screen with the full error view.
	 */
	private boolean mIsHaseCacheData = false;
	
	private FSNetObserver mNetObserver = new FSNetObserver() {

		@Override
		public void notify(FSNetObserver.NetAction action) {
			// Notifications that arrive before initNetErrorObserver has found the view are
			// ignored.
			if (null != mNetErrorView) {
				if (action.isAvailable()) {
					mNetCanBeUsed = true;
					mNetErrorView.setVisibility(View.GONE);
				} else {
					mNetCanBeUsed = false;
					mNetErrorView.setVisibility(View.VISIBLE);
				}
			}
		}

	};
	
	public KKMainFragment() {
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host is not a KKMainActivity, the cast fails, mMainActivity stays null, and
			// the menu click does nothing.
			mMainActivity = (KKMainActivity) activity;
		} catch (ClassCastException e) {
			FSLogcat.e(TAG, "onAttach", e);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.activity_main, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Read before initView and initData, because tab padding and indicator centring are
		// computed from it.
		mScreenWidth = FSScreen.getScreenWidth(getActivity());
		initView(getView());
		initData();
		setViewListener();
		initNetErrorObserver(getView());

	}

	@Override
	public void onResume() {
		super.onResume();
		FSUMeng.getInstance().onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		FSUMeng.getInstance().onPageEnd(TAG);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		/** 初始化涵盖内容 */
		mViewPager = (ViewPager) view.findViewById(R.id.kk_main_viewpager);
		mIndicator = (HorizontalScrollView) view
				.findViewById(R.id.kk_top_indicator);
		mNetHintView = (LinearLayout) view.findViewById(R.id.net_error_layout);
		mTopContent = (LinearLayout) view.findViewById(R.id.kk_top_content);
		mTopLay = (RelativeLayout) view.findViewById(R.id.kk_top_lay);
		mTopMenu = (LinearLayout) view.findViewById(R.id.kk_top_menu);

		mFeedBack = (ImageView) view.findViewById(R.id.main_feedback);
		mSearch = (ImageView) view.findViewById(R.id.main_search);
		/** 弹出搜索框 */
		searchView = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_search_alertdialog, null);
		searchButton = (TextView) searchView.findViewById(R.id.iv_search);
		searchEdit = (EditText) searchView.findViewById(R.id.et_search);

		// One dialog is built here and reused; each search click only shows it again.
		searchDialog = new Dialog(getActivity());

		searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		searchDialog.setContentView(searchView);
		// A transparent window background leaves only the inflated search layout visible.
		searchDialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

	}


	@Override
	protected void initData() {
		super.initData();
		// With isFirstRequset true, a successful response removes the no-data view and reveals the
		// hidden views. Until then showAllView(false) keeps them hidden.
		isFirstRequset = true;
		showAllView(false);
		firstPageRequset();
		getMediaData();
	}

	public void showAllView(boolean isShow) {
		if (isShow) {
			mTopLay.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			mIndicator.setVisibility(View.VISIBLE);
			mTopContent.setVisibility(View.VISIBLE);
		} else {
			mTopLay.setVisibility(View.GONE);
			mViewPager.setVisibility(View.GONE);
			mIndicator.setVisibility(View.GONE);
			// Only the hide branch touches the net hint layout; showing the views leaves it as it
			// is.
			mNetHintView.setVisibility(View.GONE);
			mTopContent.setVisibility(View.GONE);
		}
	}

	private void notifyAdapter() {
		if (mAdapetr == null) {
			mAdapetr = new VideosFragmentPagerAdapter(getChildFragmentManager(),mSubFragments);
			// Keeps two pages on each side of the current one alive while swiping.
			mViewPager.setOffscreenPageLimit(2);
			mViewPager.setAdapter(mAdapetr);
		} else {
			mAdapetr.setFragments(mSubFragments);
			mAdapetr.notifyDataSetChanged();
		}
	}

	public ViewPager getViewPager() {
		return mViewPager;
	}

	public void setViewListener() {
		mFeedBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KKFeedbackActivity.start(getActivity());
			}
		});
		mSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!searchDialog.isShowing()) {
					searchDialog.show();
					// If this moves focus to the field, the focus listener below sets the dialog's
					// soft input mode to always visible, which brings up the keyboard.
					searchEdit.requestFocus();
					InputMethodManager inputManager = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
				}
			}
		});
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					searchDialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			}
		});
		searchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (searchEdit != null) {
					String searchContent = searchEdit.getEditableText()
							.toString();
					// Blank input only shows a toast and leaves the dialog open. Valid input opens
					// the search screen, reports the query, clears the field and closes the
					// dialog.
					if (searchContent != null
							&& !StringUtils.isEmpty(searchContent)) {
						KKSearchActivity.start(getActivity(), searchContent);
						FSKKUmengReporter.getInstance().searchReport(
								getActivity(), searchContent);
						searchEdit.setText("");
						searchDialog.dismiss();
					} else {
						Toast.makeText(getActivity(), R.string.input_no_content,
								Toast.LENGTH_SHORT).show();

					}
				}
			}
		});
		mTopMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (null != mMainActivity) {
					mMainActivity.onMenu();
				}
			}
		});
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// position indexes userChannelList directly; the adapter's count is that list's
				// size.
				FSLogger.getInstance().logi(
						FSLogger.LT.ACTION,
						"titlebar->选择->"
								+ userChannelList.get(position).getName() + "|"
								+ userChannelList.get(position).getId());
				mViewPager.setCurrentItem(position);
				selectTab(position);
				
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}
	
	private List<FSKKSubChannelsEntity.SubChannel> getRealChannels(
			List<FSKKSubChannelsEntity.SubChannel> channelList) {
		List<FSKKSubChannelsEntity.SubChannel> channelListR = new ArrayList<>();
		if (channelList != null && !channelList.isEmpty()) {
			for (FSKKSubChannelsEntity.SubChannel channel : channelList) {
				// Keeps a channel only if its template string maps to a known Template. For
				// example, three channels, one with an unrecognized template, yield two tabs. A
				// null or empty input gives an empty list.
				if (FSOpen.OpenSubChannel.Template.getTemplate(channel.getTemplate()) != FSOpen.OpenSubChannel.Template.UNKNOWN) {
					channelListR.add(channel);
				}
			}
		}

		return channelListR;
	}

	/**
	 * 初始化显示项目的列名
	 */
	private void initTabColumn() {
		mTopContent.removeAllViews();
		int count = userChannelList.size();
		for (int i = 0; i < count; i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			TextView columnTextView = new TextView(getActivity());
			columnTextView.setTextAppearance(getActivity(), R.style.kk_title_item_text);
			columnTextView.setGravity(Gravity.CENTER);
			// Horizontal padding is 4% of screen width, using integer division: on a 1080 px
			// screen, 1080*4/100 = 43 px on each side, with 10 px above and below.
			columnTextView.setPadding(mScreenWidth * 4 / 100, 10,
					mScreenWidth * 4 / 100, 10);
			columnTextView.setId(i);
			columnTextView.setText(userChannelList.get(i).getName());
			columnTextView.setTextColor(getResources().getColorStateList(R.color.kk_top_title_color));
			if (columnSelectIndex == i) {
				columnTextView.setSelected(true);
			}
			columnTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Finds the tapped view by scanning the children, deselects the rest, and
					// moves the pager to that child's index. When the page changes, onPageSelected
					// then runs selectTab.
					for (int i = 0; i < mTopContent.getChildCount(); i++) {
						View localView = mTopContent.getChildAt(i);
						if (localView != v) {
							localView.setSelected(false);
						} else {
							localView.setSelected(true);
							mViewPager.setCurrentItem(i);
						}
					}
				}
			});
			mTopContent.addView(columnTextView, i, params);
		}
	}

	/**
	 * 当栏目项发生变化时候调用
	 * 
	 * @param tab_postion
	 *            选中项
	 */
	private void selectTab(int tab_postion) {
		columnSelectIndex = tab_postion;
		for (int i = 0; i < mTopContent.getChildCount(); i++) {
			View checkView = mTopContent.getChildAt(tab_postion);
			int tabWidth = checkView.getMeasuredWidth();
			int tabLeft = checkView.getLeft();
			// Centres the chosen tab under the screen. For example, with left 600, width 200 and
			// screen 1080, the result is 600+100-540 = 160.
			int scrollX = tabLeft + tabWidth / 2 - mScreenWidth / 2;
			mIndicator.smoothScrollTo(scrollX, 0);
		}
		// Marks only the tab at tab_postion as selected, which drives the selected state of the
		// kk_top_title_color list.
		for (int j = 0; j < mTopContent.getChildCount(); j++) {
			View checkView = mTopContent.getChildAt(j);
			boolean ischeck;
			if (j == tab_postion) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
		
		
	}
	
	/**
	 * @Description: 初始化结构页面列表对应的fragment
	 */
	private void initFragment() {
		// Clears the list and then creates the adapter or refreshes it, so pages are rebuilt from
		// the new userChannelList.
		mSubFragments.clear();
		notifyAdapter();
	}

	/**
	 * Pages are created on demand from userChannelList by position; the fragments list is used
	 * only to remove earlier fragments in setFragments.
	 */
	public class VideosFragmentPagerAdapter extends FragmentStatePagerAdapter {
		private FragmentManager fm;
		private ArrayList<Fragment> fragments;

		public VideosFragmentPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fm = fm;
		}

		public VideosFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fm = fm;
			this.fragments = fragments;
		}

		@Override
		public int getCount() {
			return userChannelList.size();
		}

		@Override
		public Fragment getItem(int position) {
			KKSubChannelBaseFragment fragment = null;
			FSKKSubChannelsEntity.SubChannel subchannel = userChannelList
					.get(position);
			// A null entry yields a null page instead of a template fragment.
			if (subchannel == null) {
				return fragment;
			}
			String template = subchannel.getTemplate();
			fragment = KKSubChannelTemplateFactory.getInstance().newTemplate(
					template);
			Bundle data = new Bundle();
			// The channel travels to the page as the serializable argument "subChannel", and the
			// page also receives the shared ViewPager.
			data.putSerializable("subChannel", subchannel);
			fragment.setArguments(data);
			fragment.setPager(mViewPager);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
			// so a new channel list fully replaces the old pages.
			return POSITION_NONE;
		}
		
		public void setFragments(ArrayList<Fragment> fragments) {
			if (this.fragments != null) {
				FragmentTransaction ft = fm.beginTransaction();
				for (Fragment f : this.fragments) {
					ft.remove(f);
				}
				ft.commit();
				// Runs the removals right away so they finish before the adapter is notified.
				fm.executePendingTransactions();
			}
			this.fragments = fragments;
			notifyDataSetChanged();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return super.instantiateItem(container, position);
		}
	}

	@Override
	public void onDestroy() {
		// Clears the app-wide started flag for the main page before the observer is removed.
		FSApp.getInstance().setMainStartted(false);
		try {
			FSNetMonitor.getInstance().delObserver(mNetObserver);
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	public boolean isNetCanBeUsed() {
		return mNetCanBeUsed;
	}

	private void initNetErrorObserver(View view) {
		try {
			mNetErrorView = view.findViewById(R.id.net_error_layout);
			FSNetMonitor.getInstance().addObserver(mNetObserver);
		} catch (Exception e) {
		}
	}

	@Override
	protected void getRetryData() {
		// Retry simply reissues the title-bar request.
		getMediaData();
	}

	/*
	 * 获取标题栏数据，根据接口获取数据填充到相应fragment中
	 */
	@Override
	protected void getMediaData() {
		try {
			// Stores the returned URL so the success handler can match the response to this
			// request.
			url = FSDas.getInstance().get(FSDasReq.KK_PI_VIDEO_TITLEBAR,
					FSHttpParams.newParams().put("userapp_id", "13"),
					mChannelDasHandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "requestChannels", e);
		}
	}

	@Override
	protected void onFSHandlerSuccess(FSHandler.SResp resp) {
		// Skips responses when no request URL was stored or when the URL belongs to another
		// request.
		if (!TextUtils.isEmpty(url) && url.equals(resp.getUrl())) {
			FSKKSubChannelsEntity entity = (FSKKSubChannelsEntity) resp
					.getEntity();
			if (entity != null) {
				if (isFirstRequset) {
					removeNoDataView();
					showAllView(true);
				}

				List<FSKKSubChannelsEntity.SubChannel> channelList = entity.getTitles();
				// A null or empty title list leaves the current tabs and pages untouched. The
				// filtered list may still come out empty, which leaves no tabs and no pages.
				if(channelList != null && !channelList.isEmpty()){
					userChannelList.clear();
					mIsHaseCacheData = true;
					userChannelList.addAll(getRealChannels(entity.getTitles()));
					initTabColumn();
					initFragment();
				}
				
			} else {
				// A null entity on the first load with no earlier data hides everything and shows
				// error view 1. Otherwise it only reports that there is no data.
				if (isFirstRequset && !mIsHaseCacheData) {
					showAllView(false);
					showErrorView(1);
				} else {
					sayNoData();
				}
			}
		}
	}

	@Override
	protected void onFSHandlerFailed(FSHandler.EResp eresp) {
		try {
			if (isFirstRequset && !mIsHaseCacheData) {
				showAllView(false);
				// Error code 100 selects error view 0 and every other code selects 1, but only
				// while there is neither a finished first load nor cached data.
				if (eresp.getErrCode() == 100) {
					showErrorView(0);
				} else {
					showErrorView(1);
				}

			} else {
				// On later loads, code 100 is silent. Other codes report no data only when the
				// failure follows a scroll.
				if (eresp.getErrCode() != 100) {
					if (mIsScrolled) {
						sayNoData();
					}
				}
			}
			// The scroll flag is reset and load-more is re-enabled after every failure. The catch
			// block re-enables load-more too, so paging cannot stay blocked.
			mIsScrolled = false;
			mIsCanLoadMore = true;
		} catch (Exception e) {
			mIsCanLoadMore = true;
			FSLogcat.e(TAG, "onFailed====>" + e.getMessage());
		}
	}

}
