/*
 * Adapts a list of channel entities to a four-column grid in which channels are reordered by
 * dragging and deleted. A drag controller calls exchange to move an entry, setShowDropItem and
 * setVisible to hide or reveal rows while dragging, and setRemove then remove to first hide and
 * then delete one entry. Of these, exchange, setRemove and remove call notifyDataSetChanged, while
 * setShowDropItem, setVisible and setListDate only store their value. getView reads these flags on
 * every bind. mIsListChanged records any change to the list until the caller resets it with
 * setIsListChanged.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.db.FSDbChannelEntity;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class ChannelDragAdapter extends BaseAdapter{
	
	private final static String TAG = "ChannelDragAdapter";
	
	public List<FSDbChannelEntity> mChannelList;
	/**
	 * 是否显示放下的Item
	 */
	private boolean mIsItemShow = false;  
	private Context mContext;
	/**
	 * Target index of the last exchange; getView marks that row selected and enabled for one bind
	 * while mIsChanged is set and the dropped item is not being shown.
	 */
	private int mHoldPosition;
	/**
	 * 是否改变
	 */
	private boolean mIsChanged = false;  
	/**
	 * 列表是否有变化
	 */
	private boolean mIsListChanged = false;
	/**
	 * Item 是否可见
	 */
	boolean mIsVisible = true;
	/**
	 * 要删除的position
	 */
	public int mRemovePosition = -1;
	
	private float mRowItemWidth = 0;
	private float mRowItemHeight = 0;
	private boolean mIsManager = false;
	
	public ChannelDragAdapter(Context context, List<FSDbChannelEntity> channelList){
		this.mContext = context;
		this.mChannelList = channelList;
		initItmeSize(context);
	}

	/**
	 * Splits the screen width into four equal cells with three 1dp gaps between them, and uses the
	 * same value for the height; for example, if 1dp is 3px on a 1080px screen, each cell is (1080
	 * - 9) / 4 = 267.75, cast to 267 in getView.
	 */
	private void initItmeSize(Context context){
		float spaceValue = FSScreen.dip2px(context, 1);
		mRowItemWidth = (FSScreen.getScreenWidth(context) - spaceValue * 3) / 4f;
		mRowItemHeight = mRowItemWidth;
	}
	
	@Override
	public int getCount() {
		return mChannelList == null ? 0 : mChannelList.size();
	}

	@Override
	public FSDbChannelEntity getItem(int position) {
		return (mChannelList == null || mChannelList.size() == 0) ? null : mChannelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public boolean isManager(){
		return mIsManager;
	}
	
	public void setCanManager(boolean canManager){
		mIsManager = canManager;
		notifyDataSetChanged();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so each row starts
		// from the layout's default state.
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_template_channel_mana, null);
		RelativeLayout channelBase = (RelativeLayout)view.findViewById(R.id.channel_base);
		TextView channel = (TextView)view.findViewById(R.id.channel_title);
		ImageView channelIcon = (ImageView)view.findViewById(R.id.channel_icon);
		ImageView channelDeleteIcon = (ImageView)view.findViewById(R.id.channel_icon_shadow);
		FSDbChannelEntity item = getItem(position);
		channel.setText(item.getChannel_name());
		if(mRowItemHeight != 0){
		    ViewGroup.LayoutParams params = new AbsListView.LayoutParams((int)mRowItemWidth, (int)mRowItemHeight);
		    channelBase.setLayoutParams(params);
		}
		channelDeleteIcon.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.channel_delete));
		channelDeleteIcon.setVisibility(View.GONE);
		// Channels that cannot be dragged are disabled; only draggable ones show the delete badge,
		// and only in manager mode.
		if (!item.is_drag()) {
			channelBase.setEnabled(false);
		} else if(mIsManager) { 
			channelDeleteIcon.setVisibility(View.VISIBLE);
		}
		
		// Clearing mIsChanged here means the highlight applies to a single bind of the held
		// position.
		if (mIsChanged && (position == mHoldPosition) && !mIsItemShow) {
			channelBase.setSelected(true);
			channelBase.setEnabled(true);
			mIsChanged = false;
		}
		// While mIsVisible is false, the last row keeps its space in the grid but is drawn
		// invisible.
		if (!mIsVisible && (position == mChannelList.size() - 1)) {
			channelBase.setSelected(true);
			channelBase.setEnabled(true);
			channelBase.setVisibility( View.INVISIBLE);
		} else {
			channelBase.setVisibility(View.VISIBLE);
		}
		// A row marked by setRemove stays hidden until remove deletes it from the list.
		if(mRemovePosition == position){
			channelBase.setVisibility(View.INVISIBLE);
		}
		
		return view;
	}
	/** 添加频道列表 */
	public void addItem(FSDbChannelEntity channel) {
		mChannelList.add(channel);
		mIsListChanged = true;
		notifyDataSetChanged();
	}

	/** 拖动变更频道排序 */
	public void exchange(int startPosition, int endPosition) {
		// Moves the entry by inserting it at the target first and then removing the old slot,
		// whose index depends on the direction; moving from 1 to 3 in [A,B,C,D,E], add(4, B) gives
		// [A,B,C,D,B,E] and remove(1) gives [A,C,D,B,E]; moving from 3 to 1, add(1, D) gives
		// [A,D,B,C,D,E] and remove(4) gives [A,D,B,C,E].
		mHoldPosition = endPosition;
		FSDbChannelEntity startItem = getItem(startPosition);
		FSLogcat.d(TAG, "startPostion=" + startPosition + ";endPosition=" + endPosition);
		if (startPosition < endPosition) {
			mChannelList.add(endPosition + 1, startItem);
			mChannelList.remove(startPosition);
		} else {
			mChannelList.add(endPosition, startItem);
			mChannelList.remove(startPosition + 1);
		}
		mIsChanged = true;
		mIsListChanged = true;
		notifyDataSetChanged();
	}
	/**
	 * 获取频道列表
	 */
	public List<FSDbChannelEntity> getChannnelLst() {
		// Returns the list the adapter itself holds, so changes made through it show in the grid
		// after the next notifyDataSetChanged.
		return mChannelList;
	}
	
	public void setRemove(int position){
		mRemovePosition = position;
		notifyDataSetChanged();
	}
	
	public void remove(){
		// Precondition: setRemove has set an index inside the list; the marker is reset to -1
		// afterwards so no row stays hidden.
		mChannelList.remove(mRemovePosition);
		mRemovePosition = -1;
		mIsListChanged = true;
		notifyDataSetChanged();
	}
	
	/** 设置频道列表 */
	public void setListDate(List<FSDbChannelEntity> list) {
		// Does not notify, so the caller must call notifyDataSetChanged for the grid to show the
		// new list.
		mChannelList = list;
	}

	public boolean isVisible() {
		return mIsVisible;
	}
	/**
	 * 列表是否有变化
	 */
	public boolean isListChanged(){
		return mIsListChanged;
	}
	
	/**
	 * 设置列表是否有变化
	 */
	public void setIsListChanged(boolean bool){
		mIsListChanged = bool;
	}
	
	public void setVisible(boolean visible) {
		mIsVisible = visible;
	}

	/** 显示放下的ITEM */
	public void setShowDropItem(boolean show) {
		mIsItemShow = show;
	}
}
