/*
 * Supplies list adapters with a shared item list and a LayoutInflater that is created on demand.
 * The constructor stores the list and context and tries to build the inflater, and
 * getLayoutInflater tries again if it is still null. Count and item lookups tolerate a null list.
 * releaseData empties the list and drops both references, after which getCount returns 0 and
 * getItem returns null. Subclasses provide real rows by overriding getView, since this one returns
 * convertView unchanged.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obrilor.video.logger.FSLogcat;

import java.util.List;

/**
 * Title：快看base adapter
 */
public abstract class KKListBaseAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * Held by reference, not copied, so releaseData empties this same list object for every holder
     * of it.
     */
    private List<T> mItems;
    private LayoutInflater mLayoutInflater;

    public KKListBaseAdapter(Context context, List<T> items) {
        mItems = items;
        mContext = context;
        init(context);
    }

    private void init(Context context) {
        if (context != null) {
            try {
                mLayoutInflater = LayoutInflater.from(context);
            } catch (Exception e) {
                FSLogcat.e("ListBaseAdapter", "init:error==", e);
            }
        }
    }

    public List<T> getItems() {
        return mItems;
    }

    public LayoutInflater getLayoutInflater() {
        try {
            if (mLayoutInflater == null && mContext != null) {
                mLayoutInflater = LayoutInflater.from(mContext);
            }
        } catch (Exception e) {
            FSLogcat.e("ListBaseAdapter", "getLayoutInflater", e);
        }

        return mLayoutInflater;
    }

    @Override
    public int getCount() {
        return mItems != null ? mItems.size() : 0;
    }

    @Override
    public Object getItem(int index) {

        // Returns null for a null or empty list or a negative index; any other index goes straight
        // to List.get.
        return mItems != null && !mItems.isEmpty() && index >= 0 ? mItems.get(index) : null;
    }

    @Override
    public long getItemId(int index) {
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }

    /**
     * 清除数据，释放内存资源
     */
    public void releaseData() {
        if (mItems != null) {
            // clear() runs before the reference is dropped so the caller's list object is emptied
            // as well.
            mItems.clear();
            mItems = null;
        }
        if (mLayoutInflater != null) {
            mLayoutInflater = null;
        }
    }

}
