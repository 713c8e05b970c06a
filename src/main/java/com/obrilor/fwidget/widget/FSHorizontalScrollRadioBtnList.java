/*
 * A horizontally scrolling container that inflates a layout holding an FSRadioButtonList and
 * forwards width, items and listeners to it. Each constructor sets a default button width,
 * overrides it from XML attributes if given, then inflates the child list. The width reaches the
 * child only inside init, so setRadiobtnWidth must come before init to take effect.
 */
package com.obrilor.fwidget.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.RadioGroup;

import com.obrilor.fwidget.R;
import com.obrilor.fwidget.util.FSScreen;

import java.util.List;

public class FSHorizontalScrollRadioBtnList<T> extends HorizontalScrollView
{
    /**
     * Button width in pixels; starts as 54 dip converted for the current screen density.
     */
    private int mRadiobtnWidth = 0;
    private FSRadioButtonList<T> mRadioBtnList = null;
    
    public FSHorizontalScrollRadioBtnList(Context context)
    {
        super(context);
        
        initialize(null);
    }

    public FSHorizontalScrollRadioBtnList(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(attrs);
    }

    public FSHorizontalScrollRadioBtnList(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(attrs);
    }
    
    private void initialize(AttributeSet attrs)
    {
        initResources();
        // Runs after initResources so the default width serves as the fallback value.
        initFromAttributes(attrs);
        initView();
    }
    
    private void initResources()
    {
        // default radio button width, in dip
        mRadiobtnWidth = FSScreen.dip2px(this.getContext(), 54);
    }
    
    private void initFromAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray typeds = getContext().obtainStyledAttributes(attrs, R.styleable.FSHScrollRadioBtnList);
            // Index 0 is the first attribute of the FSHScrollRadioBtnList styleable; when it is
            // absent the default width stays.
            if (typeds.hasValue(0))
            {
                int width = typeds.getDimensionPixelSize(0, mRadiobtnWidth);
                setRadiobtnWidth(width);
            }
            
            typeds.recycle();
        }
    }
    
    private void initView()
    {
        LayoutInflater.from(this.getContext()).inflate(R.layout.widget_horizontal_radiobtn_list, this, true);
        // Unchecked cast; the inflated layout must contain an FSRadioButtonList with this id.
        mRadioBtnList = (FSRadioButtonList<T>)findViewById(R.id.horizontal_radiobtn_list_group);
    }
    
    /**
     * Only stores the value; the child sees it at the next init call.
     */
    public void setRadiobtnWidth(int width)
    {
        mRadiobtnWidth = width;
    }
    
    public FSHorizontalScrollRadioBtnList<T> init(List<T> list, FSRadioButtonList.RadioBtnListCallBack<T> callBack)
    {
        // Width is pushed before the child's init runs on the list.
        mRadioBtnList.setRadiobtnWidth(mRadiobtnWidth);
        mRadioBtnList.init(list, callBack);
        return this;
    }
    
    public void setOnCheckedChangeListener(RadioGroup.OnCheckedChangeListener listener)
    {
        mRadioBtnList.setOnCheckedChangeListener(listener);
    }
    
    public void setOnCheckedChangeListener(FSRadioButtonList.OnRadioBtnCheckedChangeListener<T> listener)
    {
        mRadioBtnList.setOnCheckedChangeListener(listener);
    }
    
    public void setShowDivider(boolean showDivider)
    {
        mRadioBtnList.setShowDivider(showDivider);
    }
}
