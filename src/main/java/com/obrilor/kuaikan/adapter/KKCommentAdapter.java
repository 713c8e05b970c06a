/*
 * Binds comment entries to list rows showing the user name, time, like count and text, and lets
 * the user like each comment once. A tap on the like area of a comment not yet liked raises its
 * count, marks it liked and posts a like request through FSDas, whose handler shows a success or
 * failure toast. Every tap then refreshes the list, so the like icon follows the item's praised
 * flag.
 */
package com.obrilor.kuaikan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.entity.FSKKComments;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;

import java.util.List;

public class KKCommentAdapter extends KKListBaseAdapter<FSKKComments.KKComment>{

	public KKCommentAdapter(Context context, List<FSKKComments.KKComment> mComments) {
		super(context, mComments);
	}
	/**
	 * Shared by all rows; it only reports the server result by toast and changes no item.
	 */
	private FSHandler mLikeCommentDasHandler = new FSHandler() {

		@Override
		public void onSuccess(FSHandler.SResp resp) {
			Toast.makeText(mContext, R.string.praise_success, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onFailed(FSHandler.EResp failed) {
			Toast.makeText(mContext, R.string.praise_fialed, Toast.LENGTH_SHORT).show();
		}
	};
	@Override
	public int getCount() {
		return super.getCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Child views are looked up once per inflated row and kept in the view's tag, so recycled
		// rows skip findViewById.
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.kk_adapter_comment_item, null);
			holder = new ViewHolder();
			holder.uname = (TextView) convertView.findViewById(R.id.tv_comment_uname);
			holder.agreelay = (LinearLayout) convertView.findViewById(R.id.agreelay);
			holder.time = (TextView) convertView.findViewById(R.id.tv_comment_time);
			holder.count = (TextView) convertView.findViewById(R.id.tv_comment_count);
			holder.content = (TextView) convertView.findViewById(R.id.tv_comment_content);
			holder.praise = (ImageView) convertView.findViewById(R.id.iv_comment_agree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setViewData(convertView, holder, position);
		return convertView;
	}

	private void setViewData(View convertView, ViewHolder holder, int position) {
		if (getItems() != null) {
			final FSKKComments.KKComment item = (FSKKComments.KKComment) getItem(position);
			if (!StringUtils.isEmpty(item.getUname())) {
				holder.uname.setText(item.getUname());
			}
			holder.time.setText(item.getTime());
			holder.count.setText(item.getCount());
			holder.content.setText(item.getContent());
			// A new listener is set on each bind, so a recycled row acts on the comment it now
			// shows.
			holder.agreelay.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!item.isPraised()) {
						try {
							// A count that is not a number leaves the comment as it is.
							int count = Integer.valueOf(item.getCount());
							// The count and praised flag change before the post is sent, so the
							// row shows the new count at once, for example "12" becomes "13",
							// whatever the server answers.
							item.setCount(String.valueOf(count + 1));
							item.setPraised(true);
							FSDas.getInstance().post(FSDasReq.KK_PI_LIKE_COMMENTS,
									FSHttpParams.newParams()
									.put("id", item.getId())
									.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID))
									.put("fudid", FSUdid.getInstance().get())
									, mLikeCommentDasHandler);
						} catch (FSDasException | NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// Runs even for a comment already liked; the rebind updates the like icon
					// below.
					notifyDataSetChanged();
				}
			});
			// The icon is set on every bind because the reused view may come from a row in the
			// other state.
			boolean praised = item.isPraised();
			if (praised) {
				holder.praise.setImageResource(R.drawable.kk_tag_praised);
			} else {
				holder.praise.setImageResource(R.drawable.kk_tag_praise);
			}
		}
	}

	private static class ViewHolder {
		public TextView uname;
		private TextView time;
		private TextView count;
		private TextView content;
		private LinearLayout agreelay;
		private ImageView praise;
	}
}
