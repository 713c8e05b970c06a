/*
 * Feeds a list view of FSResolution entries, showing each entry's name in a recycled row. The row
 * whose code matches the selected definition, compared ignoring case, is drawn in orange and the
 * others in white. setSelected only stores the choice, so the colours change the next time rows
 * are bound.
 */
package com.obrilor.kuaikan.play;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
 * 
 * @info adapter for definition list
 *
 */
public class DefinitionAdapter extends BaseAdapter {
    /** layout inflater */
    private LayoutInflater mInflater;
    /* data */
    private List<FSResolution> mData;
    /** selected definition info*/
    private FSResolution mSelectedDefinition;

    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {

        // A null list gives zero rows, so getView is never asked for a position in that case.
        return null == mData ? 0 : mData.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {

        // Every position yields null, so code that needs the entry reads it from the list given to
        // the constructor.
        return null;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {

        return 0;
    }

    /**
     * @info DefinitionAdapter constructor
     * @param ctx
     * @param data
     */
    @SuppressWarnings("all")
    public DefinitionAdapter(Context ctx, List<FSResolution> data) {
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The list is kept as the caller's reference. Later changes to it show up only after the
        // view is told the data changed.
        mData = data;
    }

    /**
     * @info set the selected definition
     * @param definition
     */
    public void setSelected(FSResolution definition) {
        // Nothing is redrawn here; rows already on screen keep their colour until they are bound
        // again.
        mSelectedDefinition = definition;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder = null;
        // A null convertView means no row is available for reuse. Inflate one and cache its
        // TextView in a Holder, so recycled rows skip findViewById.
        if (null == convertView) {
            holder = new Holder();
            convertView = mInflater.inflate(R.layout.view_player_defin_list_item, null);
            holder.defNameView = (TextView) convertView.findViewById(R.id.player_defin_name_text);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        boolean isEqual = false;
        TextView defNameView = holder.defNameView;
        defNameView.setText(mData.get(position).name);
        // A selected entry with a null code throws here; the exception is caught and isEqual stays
        // false, so the row is drawn white.
        try {
            if (mSelectedDefinition != null
                            && mSelectedDefinition.code.equalsIgnoreCase(mData.get(position).code)) {
                isEqual = true;
            } else {
                isEqual = false;
            }
        } catch (Exception e) {
            FSLogcat.d("DefinitionAdapter", "getView() ", e);
        }

        // The colour must be set on both branches, because a recycled row may still carry the
        // highlight from its previous position.
        if (isEqual) {
            defNameView.setTextColor(Color.parseColor("#f76300"));
        } else {
            defNameView.setTextColor(Color.WHITE);
        }
        return convertView;
    }

    static class Holder {
        public TextView defNameView;
    }
}
