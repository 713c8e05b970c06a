/*
 * Shows a video's tags as list rows, each with a name, a collect button and a praise button, and
 * opens the tag's screen when a row is tapped. Collect state lives in the local FSLocal tag store
 * and is toggled entirely on the device, while praise state is the tag entity's praised flag, set
 * only after the like-tag request succeeds. Both buttons use the TagClickListener class, which
 * branches on the clicked view's id, and every change ends in notifyDataSetChanged so that getView
 * redraws the icons from the current state.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.activity.KKTagActivity;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKSubStanceEntity;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;

import java.util.List;

public class TagItemAdapter extends BaseAdapter {
	protected static final String TAG = "TagItemAdapter";
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * Held as passed in; getCount, getItem and getView need it to be non-null.
	 */
	private List<FSKKSubStanceEntity.Tag> tags;
	/**
	 * Only its id is used, sent as vid in the like-tag request.
	 */
	private FSKKSubStanceEntity.KKVideo mVideo;

	/**
	 * page and pageid go only to the analytics report.
	 */
	private String mPage;

	private String mPageid;

	public TagItemAdapter(Context context, FSKKSubStanceEntity.KKVideo video, List<FSKKSubStanceEntity.Tag> tags, String page,
			String pageid) {
		this.tags = tags;
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mVideo = video;
		mPage = page;
		mPageid = pageid;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public Object getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so an id follows the slot rather than the tag when the list
		// changes.
		return position;
	}

	/**
	 * Any failure, including a null tag, is logged and a row view cleared of text and handlers is
	 * returned.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			// A new row is inflated without a parent and gets its ViewHolder as its tag; a
			// recycled row brings it back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.kk_kandian_tag_item, null);
				holder.tagName = (TextView) convertView.findViewById(R.id.tv_tag_name);
				holder.collect = (ImageView) convertView.findViewById(R.id.iv_tag_collect);
				holder.praise = (ImageView) convertView.findViewById(R.id.iv_tag_agree);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final FSKKSubStanceEntity.Tag tag = tags.get(position);
			if (tag == null) {
				// A null entry goes to the catch below, which blanks the row.
				throw new Exception("tag is null");
			}
			holder.tagName.setText("#" + tag.getName() + "#");

			// Two listener instances hold the same tag; onClick tells them apart by view id.
			holder.collect.setOnClickListener(new TagClickListener(tag));
			holder.praise.setOnClickListener(new TagClickListener(tag));

			// Icons are chosen from current state on every bind, so calling notifyDataSetChanged
			// after a toggle is enough to update them.
			boolean existTag = FSLocal.getInstance().existKKTag(tag.getId());
			if (existTag) {
				holder.collect.setImageResource(R.drawable.kk_tag_collected);
			} else {
				holder.collect.setImageResource(R.drawable.kk_tag_collect);
			}

			boolean praised = tag.isPraised();
			if (praised) {
				holder.praise.setImageResource(R.drawable.kk_tag_praised);
			} else {
				holder.praise.setImageResource(R.drawable.kk_tag_praise);
			}

			// The row listener captures this tag and is replaced on every bind.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					KKTagActivity.start(mContext, tag);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
			// The row view and its holder are made before the tag is read, so there is one to clear.
			ViewHolder cleared = (ViewHolder) convertView.getTag();
			cleared.tagName.setText("");
			cleared.collect.setOnClickListener(null);
			cleared.praise.setOnClickListener(null);
			cleared.collect.setImageResource(R.drawable.kk_tag_collect);
			cleared.praise.setImageResource(R.drawable.kk_tag_praise);
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Reports the like to analytics and then posts it; the praised flag changes only in onSuccess,
	 * so a failed request leaves the praise icon as it was.
	 */
	private void submitPraise(final FSKKSubStanceEntity.Tag tag) {
		try {
			FSKKUmengReporter.getInstance().liketagReport(mContext, tag.getId(), mPage, mPageid);
			FSHttpParams fSHttpParams = FSHttpParams.newParams();
			fSHttpParams.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
			fSHttpParams.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
			fSHttpParams.put("fudid", FSUdid.getInstance().get());
			fSHttpParams.put("vid", mVideo.getId());
			fSHttpParams.put("id", tag.getId());
			FSDas.getInstance().post(FSDasReq.KK_PI_USER_LIKETAG, fSHttpParams, new FSHandler() {
				@Override
				public void onSuccess(SResp sResp) {
					Toast.makeText(mContext, R.string.praise_success, Toast.LENGTH_SHORT).show();
					// Setting the flag and then redrawing makes getView show kk_tag_praised for
					// this tag.
					tag.setPraised(true);
					TagItemAdapter.this.notifyDataSetChanged();
				}

				@Override
				public void onFailed(EResp eResp) {
					Toast.makeText(mContext, R.string.praise_fialed, Toast.LENGTH_SHORT).show();
					FSLogcat.e(TAG, "onFailed====>" + eResp.getErrMsg());
				}
			});
		} catch (FSDasException e) {
			// Only an FSDasException from the post is caught, and the tag stays unpraised.
			FSLogcat.e(TAG, "submitTag====>", e);
		}
	}

	/**
	 * An inner class rather than a static one, because it calls notifyDataSetChanged and
	 * submitPraise on the enclosing adapter.
	 */
	class TagClickListener implements View.OnClickListener {

		FSKKSubStanceEntity.Tag tag;

		public TagClickListener(FSKKSubStanceEntity.Tag tag) {
			this.tag = tag;
		}

		@Override
		public void onClick(View v) {
			// A view other than the two buttons falls through with no effect.
			switch (v.getId()) {
			case R.id.iv_tag_collect:
				// Toggle: a tag already in the store is deleted and kk_collect_cancle is shown;
				// otherwise it is saved and kk_collect_success is shown.
				boolean exist = FSLocal.getInstance().existKKTag(tag.getId());
				if (exist) {
					FSLocal.getInstance().deleteKKTag(tag.getId());
					Toast.makeText(mContext, R.string.kk_collect_cancle, Toast.LENGTH_SHORT).show();
				} else {
					FSLocal.getInstance().saveKKTag(tag);
					Toast.makeText(mContext, R.string.kk_collect_success, Toast.LENGTH_SHORT).show();
				}
				// The redraw makes the collect icon follow the store.
				notifyDataSetChanged();
				break;
			case R.id.iv_tag_agree:
				// Only an unpraised tag sends a request.
				if (!tag.isPraised()) {
					submitPraise(tag);
				} else {
					// un-praising is only applied locally
					tag.setPraised(false);
					notifyDataSetChanged();
					Toast.makeText(mContext, R.string.praise_cancle, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	/**
	 * Holds a row's three views and is stored in the row's tag.
	 */
	private class ViewHolder {
		TextView tagName;
		ImageView collect, praise;
	}
}
