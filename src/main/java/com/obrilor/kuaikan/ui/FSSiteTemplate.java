/*
 * Builds the view for one recommended site. A single shared instance, made from the first Context
 * passed to getInstance, inflates the layout and fills its icon, name and short text from a Site.
 * Tapping the mark image shows the site name in a long toast.
 */
package com.obrilor.kuaikan.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSImageLoader;
import com.obrilor.video.entity.FSBaseEntity;

public class FSSiteTemplate {

	private static FSSiteTemplate mInstance = null;
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private FSSiteTemplate(Context ctx)
	{
		mContext = ctx;
		mInflater = LayoutInflater.from(ctx);
	}
	
	/**
	 * Lazily creates the shared instance. Later calls return that object and ignore their Context,
	 * so inflating and toasts always use the first caller's Context.
	 */
	public static FSSiteTemplate getInstance(Context ctx)
	{
		if(mInstance == null)
		{
			mInstance = new FSSiteTemplate(ctx);
		}
		return mInstance;
	}
	
	public class Holder {
        public ImageView icon;
        public TextView title;
        public TextView desc;
        public ImageView mark;
	}
	
	@SuppressLint("InflateParams")
	public View getView(View view, final FSBaseEntity.Site site) {
		Holder holder = new Holder();
		// Each call inflates a fresh layout, so the incoming view is replaced rather than reused.
		// Passing a null root with attachToRoot false returns the layout itself, unattached to any
		// parent.
		view = mInflater.inflate(R.layout.view_template_siterecommend, null, false);
		holder.icon = (ImageView)view.findViewById(R.id.site_icon);
		holder.title = (TextView)view.findViewById(R.id.site_title);
		holder.desc = (TextView)view.findViewById(R.id.site_desc);
		holder.mark = (ImageView)view.findViewById(R.id.site_mark);
		
        FSImageLoader.displayImage(site.getIcon(), holder.icon);
        holder.title.setText(site.getName());
        holder.desc.setText(site.getAword());
        // The mark always starts with the false drawable, and the click handler below does not
        // change it.
        holder.mark.setImageResource(R.drawable.icon_site_mark_false);
        holder.mark.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(mContext, site.getName(), Toast.LENGTH_LONG).show();
			}
		});
        return view;
	}
}
