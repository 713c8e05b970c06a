/*
 * Feeds the cells of a share panel: each cell shows a platform name and icon taken from one
 * ShareViewItemData and is resized according to the panel's placement type. getView inflates
 * view_share_item only when no recycled view is given, and keeps the three child views in a
 * viewHolder stored as the view's tag. It then fills in the text and icon and finally recomputes
 * the sizes. The sizes are read from static fields of FSShareDimens on every getView call.
 */
package com.obrilor.share.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrilor.share.FSShareDimens;
import com.obrilor.share.R;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ui.FSShareView;

import java.util.List;

public class ShareViewAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private List<ShareParam.ShareViewItemData> mItemData;
	private Context mContext;
	private FSShareView.ShareViewPlaceType mShareViewPlaceType;

	public ShareViewAdapter(Context context,List<ShareParam.ShareViewItemData> data,FSShareView.ShareViewPlaceType shareViewPlaceType){
		mItemData = data;
		mContext = context;
		mShareViewPlaceType = shareViewPlaceType;
		mLayoutInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the panel shows no cells rather than failing.
		return (mItemData != null ? mItemData.size():0);
	}

	@Override
	public Object getItem(int position) {
		Object obj = null;
		// Returns null instead of throwing when the list is null or empty, or when the position is
		// at or beyond its size.
		if(mItemData != null && mItemData.size()>0 && position<mItemData.size()){
			obj = mItemData.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	 
		viewHolder holder;
	 
		// A recycled view already carries the holder set when it was first inflated. inflate is
		// called with attachToRoot false because the AdapterView adds the returned view itself.
		if (convertView != null) {
			holder = (viewHolder) convertView.getTag();
		} else { 
			holder = new viewHolder();
			convertView = mLayoutInflater.inflate(R.layout.view_share_item, parent,false);  
			holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.view_share_item_layout);
			holder.mSharePlatFormName = (TextView) convertView.findViewById(R.id.view_share_item_name);
			holder.mSharePlatFromIcon = (ImageView) convertView.findViewById(R.id.view_share_item_icon);
			convertView.setTag(holder);
		}
		// Data and sizing run on recycled views too, so a reused cell never keeps the previous
		// row's text, icon or size.
		setViewHolderData(holder,position);
		ajustView(holder,position);
		return convertView;
	}

	private void setViewHolderData(viewHolder holder, int postion) {
		// getString and getDrawable throw if the stored ints are not valid resource ids. The guard
		// only covers a missing context, list or position.
		if(mContext != null && mItemData != null && mItemData.size()>0 && postion<mItemData.size()){
			int name = mItemData.get(postion).getPlatFromName();
			int drawable = mItemData.get(postion).getPlatFormIcon();
			String platFormName = mContext.getResources().getString(name);
			Drawable platFormIcon = mContext.getResources().getDrawable(drawable);
			holder.mSharePlatFormName.setText(platFormName);
			holder.mSharePlatFromIcon.setBackgroundDrawable(platFormIcon);
		}
		
	}

	private void ajustView(viewHolder holder,int position) {
		
		// With no placement type, the cell keeps the sizes from the XML layout.
		if(mShareViewPlaceType != null){
			ViewGroup.LayoutParams layoutParams = holder.mItemLayout.getLayoutParams();
			RelativeLayout.LayoutParams nameParams = (RelativeLayout.LayoutParams) holder.mSharePlatFormName.getLayoutParams();
			RelativeLayout.LayoutParams iconPareParams = (RelativeLayout.LayoutParams) holder.mSharePlatFromIcon.getLayoutParams();
			switch (mShareViewPlaceType) {
				case PLAYER_INNER:
					holder.mSharePlatFormName.setTextColor(Color.WHITE);
					// The icon width is a quarter of the inner width left after 132 scaled units.
					// For example, mInnerWidth 1080 with ratio 1 gives (1080-132)/4 = 237. The
					// text size is divided by the scale density because setTextSize(float) takes
					// sp rather than pixels.
					iconPareParams.width = (int) ((FSShareDimens.mInnerWidth - FSShareDimens.mInnerWidthRatio* 132)/4);
					nameParams.setMargins(0, (int)(FSShareDimens.mInnerWidthRatio* 12), 0, 0);
					holder.mSharePlatFormName.setTextSize(FSShareDimens.mWindowWidthRatio * 16 / FSShareDimens.mScaleDensity);
					break;
				case MEDIA_INNER:
					nameParams.setMargins(0, (int)(FSShareDimens.mWindowHeigtRatio * 12), 0, 0);
					// For example, a window width of 720 with ratio 1 gives (720-114)/4 = 151 as
					// the icon width.
					iconPareParams.width = (int) ((FSShareDimens.mWindowWidth - FSShareDimens.mWindowWidthRatio* 114)/4);
					holder.mSharePlatFormName.setTextSize(FSShareDimens.mWindowWidthRatio * 18 / FSShareDimens.mScaleDensity);
					break;
			}
			// The cell width and the icon height both follow the icon width, so the icon is square
			// and the cell is exactly one icon wide.
			layoutParams.width = iconPareParams.width;
			iconPareParams.height =	iconPareParams.width;

			// The params are set again so the views lay out with the values changed above.
			holder.mSharePlatFormName.setLayoutParams(nameParams);
			holder.mSharePlatFromIcon.setLayoutParams(iconPareParams);
			holder.mItemLayout.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Caches the child views found once at inflation, so recycled cells skip findViewById.
	 */
	static class viewHolder {
		RelativeLayout mItemLayout;
		ImageView mSharePlatFromIcon;
		TextView mSharePlatFormName;
	}
}
