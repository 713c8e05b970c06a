/*
 * Shows a dialog with three radio choices for playback definition, saves the one picked under the
 * KK_PREF_DEFINITION preference and then closes itself. The constructor inflates the layout and
 * attaches the listeners. show() reads the saved value, checks the matching button and then
 * displays the dialog. Each change of the checked button is logged, reported and written back to
 * the preference, so the next show() starts from that value.
 */
package com.obrilor.kuaikan.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.kuaikan.utils.FSKKUmengReporter;
import com.obrilor.kuaikan.utils.StringUtils;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.config.FSPreference.PrefID;
import com.obrilor.video.logger.FSLogger;

/**
 * 实现清晰度选择的弹出框
 */
public class DefinitionAlertDialog {
	private Dialog dialog;
	private Context mContext;
	private View view;
	private FSPreference prefrence = FSPreference.getInstance();
	private RadioGroup radioGroup;
	private TextView cancle;
	private String currentDefination;

	/**
	 * These three strings are what gets stored in the preference; show() compares against them
	 * with equals, so any other stored string leaves every button unchecked.
	 */
	public static final String TV = "tv";
	public static final String HD = "hd";
	public static final String DVD = "dvd";


	public DefinitionAlertDialog(Context context) {
		initViews(context);
		initListeners();
	}

	private void initViews(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.view_definition_alertdialog, null);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(view);
		// A colour of 0 is fully transparent, so only the inflated layout's own background is
		// drawn instead of the default dialog window frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		radioGroup = (RadioGroup) view.findViewById(R.id.vg_definition);
		cancle = (TextView) view.findViewById(R.id.cancle);
	}

	private void initListeners() {

		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.definition_tv:
					currentDefination = TV;
					FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->清晰度-流畅");
					break;
				case R.id.definition_dvd:
					FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->清晰度-标清");
					currentDefination = DVD;
					break;
				case R.id.definition_hd:
					FSLogger.getInstance().logi(FSLogger.LT.ACTION,"点击->清晰度-高清");
					currentDefination = HD;
					break;
				// An unknown id leaves currentDefination as it was, and that earlier value is
				// still reported and saved below.
				default:
					break;
				}
				
				// This runs on every checked-id change, including the one fired by
				// radioGroup.check() inside show().
				FSKKUmengReporter.getInstance().drawerResolutionReport(mContext, currentDefination);
				prefrence.putString(PrefID.KK_PREF_DEFINITION, currentDefination);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
					cancle = null;
				}
			}
		});
	}

	public void show() {
		// When the stored value is empty or unrecognised, no button is checked and the listener
		// does not fire before the dialog appears.
		currentDefination = prefrence.getString(PrefID.KK_PREF_DEFINITION);
		if (!StringUtils.isEmpty(currentDefination)) {
			if (TV.equals(currentDefination)) {
				// The listener is already attached, so this check() call fires onCheckedChanged,
				// which saves the same value again and calls dismiss before dialog.show() runs.
				radioGroup.check(R.id.definition_tv);
			} else if (DVD.equals(currentDefination)) {
				radioGroup.check(R.id.definition_dvd);
			} else if (HD.equals(currentDefination)) {
				radioGroup.check(R.id.definition_hd);
			}
		}
		dialog.show();
	}
}
