/*
 * Feeds a grid of share platforms, each cell showing a platform name and icon taken from resource
 * ids in ShareParam.ShareViewItemData. The constructor fixes a square cell size of a quarter of
 * the screen width. getView applies that size to every new or recycled cell before
 * setViewHolderData looks up the string and drawable. ajustView holds separate sizing for player
 * and media placements, derived from FSShareDimens and the stored placement type.
 */
package com.obrilor.kuaikan.adapter;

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

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.share.FSShareDimens;
import com.obrilor.share.ShareParam;
import com.obrilor.share.ui.FSShareView;
import com.obrilor.video.util.FSScreen;

import java.util.List;

public class KKShareViewAdapter extends BaseAdapter {

    private List<ShareParam.ShareViewItemData> mItemData;
    private LayoutInflater mLayoutInflater;
    private Context mContext;
    private FSShareView.ShareViewPlaceType mShareViewPlaceType;

    /**
     * Cell edge in pixels; a 1080-pixel-wide screen gives 1080 / 4 = 270, so four cells span the
     * width.
     */
    private int itemWidth = 0;

    public KKShareViewAdapter(Context context, List<ShareParam.ShareViewItemData> itemData,
                              FSShareView.ShareViewPlaceType shareViewPlaceType) {
        mItemData = itemData;
        mContext = context;
        mShareViewPlaceType = shareViewPlaceType;
        mLayoutInflater = LayoutInflater.from(mContext);
        itemWidth = FSScreen.getScreenWidth(context) / 4;
    }


    @Override
    public int getCount() {
        return mItemData != null ? mItemData.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list or a position at or past the size.
        return mItemData != null && mItemData.size() > 0 && position < mItemData.size() ? mItemData.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView != null) {
            holder = (viewHolder) convertView.getTag();
        } else {
            holder = new viewHolder();
            // Inflating against parent without attaching gives the root layout params from the
            // grid, which the width and height assignments below need to be non-null.
            convertView = mLayoutInflater.inflate(R.layout.kk_view_share_item, parent, false);
            holder.mItemLayout = (RelativeLayout) convertView.findViewById(R.id.view_share_item_layout);
            holder.mSharePlatFormName = (TextView) convertView.findViewById(R.id.view_share_item_name);
            holder.mSharePlatFromIcon = (ImageView) convertView.findViewById(R.id.view_share_item_icon);
            convertView.setTag(holder);
        }

        // Reapplied on every bind, new or recycled, so each cell stays itemWidth by itemWidth.
        holder.mItemLayout.getLayoutParams().width = itemWidth;
        holder.mItemLayout.getLayoutParams().height = itemWidth;
        setViewHolderData(holder, position);
        return convertView;
    }

    private void setViewHolderData(viewHolder holder, int postion) {
        if (mContext != null && mItemData != null && mItemData.size() > 0 && postion < mItemData.size()) {
            // Both values are Android resource ids, a string and a drawable, which is why they are
            // resolved through getResources below.
            int name = mItemData.get(postion).getPlatFromName();
            int drawable = mItemData.get(postion).getPlatFormIcon();
            String platFormName = mContext.getResources().getString(name);
            Drawable platFormIcon = mContext.getResources().getDrawable(drawable);
            holder.mSharePlatFormName.setText(platFormName);
            holder.mSharePlatFromIcon.setBackgroundDrawable(platFormIcon);
        }

    }

    /**
     * Holds the three cell views found once at inflation and kept on the cell with setTag.
     */
    static class viewHolder {
        RelativeLayout mItemLayout;
        TextView mSharePlatFormName;
        ImageView mSharePlatFromIcon;
    }

    /**
     * For PLAYER_INNER the text turns white, and the icon width is a quarter of mInnerWidth minus
     * 132 scaled units. Text size there is 16 window-width units divided by mScaleDensity.
     * MEDIA_INNER uses the window width minus 114 scaled units, a top margin of 12 height-scaled
     * units and an 18-unit text size.
     */
    private void ajustView(viewHolder holder, int position) {
        if (mShareViewPlaceType != null) {
            ViewGroup.LayoutParams itemParms = holder.mItemLayout.getLayoutParams();
            RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) holder.mSharePlatFormName.getLayoutParams();
            RelativeLayout.LayoutParams iconParams = (RelativeLayout.LayoutParams) holder.mSharePlatFromIcon.getLayoutParams();
            switch (mShareViewPlaceType) {
                case PLAYER_INNER:
                    holder.mSharePlatFormName.setTextColor(Color.WHITE);
                    iconParams.width = (int) (FSShareDimens.mInnerWidth - FSShareDimens.mInnerWidthRatio * 132) / 4;
                    textParams.setMargins(0, (int) (FSShareDimens.mInnerWidthRatio * 12), 0, 0);
                    holder.mSharePlatFormName.setTextSize(FSShareDimens.mWindowWidthRatio * 16 / FSShareDimens.mScaleDensity);
                    break;
                case MEDIA_INNER:
                    textParams.setMargins(0, (int) (FSShareDimens.mWindowHeigtRatio * 12), 0, 0);
                    iconParams.width = (int) (FSShareDimens.mWindowWidth - FSShareDimens.mWindowWidthRatio * 114) / 4;
                    holder.mSharePlatFormName.setTextSize(FSShareDimens.mWindowWidthRatio * 18 / FSShareDimens.mScaleDensity);
                    break;
                default:
                    break;
            }
            // Runs for every non-null type, including default, so the icon's current width is
            // always copied to the item width and the icon height, making the icon square.
            itemParms.width = iconParams.width;

            iconParams.height = iconParams.width;
            holder.mSharePlatFormName.setLayoutParams(textParams);
            holder.mSharePlatFromIcon.setLayoutParams(iconParams);
            holder.mItemLayout.setLayoutParams(itemParms);
        }
    }

}
