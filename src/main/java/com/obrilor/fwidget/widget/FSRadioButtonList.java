/*
 * A RadioGroup that builds one RadioButton per list item, asks a callback for each button's layout
 * and label, and reports selection changes as old and new items instead of view ids. Button ids
 * are a running base plus the list position, so an id and a position convert by subtraction. Each
 * rebuild raises the base by the previous child count, so ids from an earlier list are not reused.
 * The group registers itself as the platform change listener and forwards to a separately stored
 * item listener.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.util.FSScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * 子按钮列表
 * 
 */
public class FSRadioButtonList<T> extends RadioGroup implements
		RadioGroup.OnCheckedChangeListener {

	private LayoutInflater mInflater = null;
	private RadioBtnListCallBack<T> mCallBack = null;
	private OnRadioBtnCheckedChangeListener<T> mBtnCheckedChangeListener = null;

	private List<T> mBtnData = new ArrayList<T>();
	/**
	 * Item last reported to the item listener; null before the first reported change.
	 */
	private T mCurrentBtnData = null;

	/** 按钮的宽度 */
	private int mRadiobtnWidth = 0;

	private boolean showDivider = false;

	/**
	 * Id of the button at position 0. After a list of 3 buttons with 2 dividers, the next init
	 * sets it to 0 + 5 = 5, so the new buttons get ids 5, 6, 7.
	 */
	private int mCurrentMinId = 0;

	public FSRadioButtonList(Context context) {
		super(context);
		initialize(null);
	}

	public FSRadioButtonList(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(attrs);
	}

	/**
	 * 初始化相关变量
	 */
	private void initialize(AttributeSet attrs) {
		mInflater = LayoutInflater.from(this.getContext());

		// 初始化按钮宽度
		mRadiobtnWidth = FSScreen.dip2px(getContext(), 54);

		// initAttrs runs after the default width of 54 has gone through FSScreen.dip2px, so a
		// width attribute replaces that default.
		initListener();
		initAttrs(attrs);
	}

	private void initListener() {
		this.setOnCheckedChangeListener(this);
	}

	/**
	 * 初始化属性
	 * 
	 * @param attrs
	 */
	private void initAttrs(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray typeds = this.getContext().obtainStyledAttributes(
					attrs, R.styleable.FSRadioBtnList);
			// 初始化属性
			if (typeds.hasValue(0)) {
				int width = typeds
						.getDimensionPixelSize(
								0,
								mRadiobtnWidth);
				this.setRadiobtnWidth(width);
			}
			typeds.recycle();
		}
	}

	/**
	 * 设置按钮的宽度
	 * 
	 * @param width
	 */
	public void setRadiobtnWidth(int width) {
		// Only buttons added by a later init use the new width.
		mRadiobtnWidth = width;
	}

	/**
	 * 初始化内部按钮
	 * 
	 * @param list
	 * @param callBack
	 */
	public FSRadioButtonList<T> init(List<T> list, RadioBtnListCallBack<T> callBack) {
		this.mCallBack = callBack;
		// The callback is stored first because addButton calls it for every item.
		addButtons(list);

		return this;
	}

	/**
	 * 是否显示分割线
	 * 
	 * @param showDivider
	 */
	public void setShowDivider(boolean showDivider) {
		this.showDivider = showDivider;
	}

	/**
	 * 添加按钮至界面
	 * 
	 * @param list
	 */
	private void addButtons(List<T> list) {
		// Counts the old children, dividers included, before they are removed.
		mCurrentMinId += this.getChildCount();

		this.removeAllViews();
		mBtnData.clear();
		mBtnData.addAll(list);

		int size = mBtnData.size();
		for (int position = 0; position < size; position++) {
			addButton(mBtnData.get(position), getBtnId(position));
			if (position < size - 1) {
				addDivider();
			}
		}
	}

	/**
	 * 添加按钮
	 * 
	 * @param data
	 * @return 按钮id
	 */
	private int addButton(T data, int idx) {
		LayoutParams params = new LayoutParams(mRadiobtnWidth,
				LayoutParams.MATCH_PARENT);
		int layout = mCallBack.getBtnLayout(data);
		if (layout == 0) {
			layout = R.layout.view_radiobtn_buttton;
		}
		// Inflated without a parent, so the params set below are the only layout params the button
		// gets.
		RadioButton radiobutton = (RadioButton) mInflater.inflate(layout, null);

		radiobutton.setId(idx);
		radiobutton.setText(mCallBack.getBtnText(data));
		radiobutton.setLayoutParams(params);

		this.addView(radiobutton);

		return radiobutton.getId();
	}

	/**
	 * 添加分割线
	 */
	private void addDivider() {
		// Read while the list is being built, so setShowDivider takes effect only if it is called
		// before init.
		if (showDivider) {
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			if (this.getOrientation() == LinearLayout.HORIZONTAL) {
				params.width = 1;
			} else {
				params.height = 1;
			}

			TextView divider = new TextView(getContext());
			divider.setLayoutParams(params);
			divider.setBackgroundResource(R.drawable.color_divider_radbtnlist);
			this.addView(divider);
		}
	}

	/**
	 * 通过列表位置，选中按钮
	 * 
	 * @param position
	 */
	public void check(int position) {
		// Overrides RadioGroup.check, so the argument here is a list position turned into a view
		// id; passing a view id would add the base a second time.
		super.check(getBtnId(position));
	}

	/**
	 * 通过实体，重置按钮选中项
	 * 
	 * @param data
	 */
	public void resetCheck(T data) {
		if (data != null) {
			// The cast picks RadioGroup's overload. Clearing it stops onCheckedChanged from
			// running, so the item listener is not told and mCurrentBtnData keeps its earlier
			// value. Items are matched by reference, so an equal but different object checks
			// nothing.
			this.setOnCheckedChangeListener((RadioGroup.OnCheckedChangeListener) null);
			for (int i = 0; i < mBtnData.size(); i++) {
				if (mBtnData.get(i) == data) {
					this.check(i);
					break;
				}
			}

			this.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * 选择改变事件监听
	 * 
	 * @param listener
	 */
	public void setOnCheckedChangeListener(
			OnRadioBtnCheckedChangeListener<T> listener) {
		mBtnCheckedChangeListener = listener;
	}

	/**
	 * 子按钮选中事件
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck() arrives with an id below the base (its check(-1) gives base - 1), which
		// names no button and is ignored.
		int position = getEntityPosition(checkedId);
		if (mBtnCheckedChangeListener != null && position >= 0) {
			T oldBtnData = mCurrentBtnData;
			mCurrentBtnData = mBtnData.get(position);

			mBtnCheckedChangeListener.onCheckedChanged(oldBtnData,
					mCurrentBtnData);
		}
	}

	private int getBtnId(int position) {
		return mCurrentMinId + position;
	}

	private int getEntityPosition(int id) {
		return id - mCurrentMinId;
	}

	/**
	 * 子按钮回调接口
	 * 
	 */
	public interface RadioBtnListCallBack<T> {
		public int getBtnLayout(T data);

		public String getBtnText(T data);
	}

	/**
	 * 选择事件监听接口
	 * 
	 */
	public interface OnRadioBtnCheckedChangeListener<T> {
		public void onCheckedChanged(T oldBtnData, T newBtnData);
	}
}
