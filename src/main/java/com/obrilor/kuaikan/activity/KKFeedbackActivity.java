/*
 * Collects a feedback message and optional contact text, checks that the message is not empty, and
 * posts both to the PU_FEEDBACK request through FSDas. The request also carries the stored user id
 * and token, the device id, the app version, client type and sid, and the device's brand, model
 * and OS version. The reply comes back on mFeedbackDashandler, which clears both fields on success
 * and shows a toast in either case. The back button hides the keyboard before closing.
 */
package com.obrilor.kuaikan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.obrilor.http.FSHttpParams;
import com.obrilor.kuaikan.ecyuan.mobile.R;
import com.obrilor.video.config.FSApp;
import com.obrilor.video.config.FSPreference;
import com.obrilor.video.das.FSDas;
import com.obrilor.video.das.FSDasReq;
import com.obrilor.video.das.FSHandler;
import com.obrilor.video.exception.FSDasException;
import com.obrilor.video.fudid.FSUdid;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.logger.FSLogger;
import com.obrilor.video.util.FSDevice;

public class KKFeedbackActivity extends FSBaseActivity implements View.OnClickListener {

	/**
	 * Log tag used by the FSLogcat and Log calls in this class.
	 */
	private final String TAG = "KKFeedbackActivity";

	private EditText mUserContactInfoContent;
	private EditText mUserFeedbackContent;
	private LinearLayout mBack;
	private LinearLayout mCommit;
	/**
	 * On success both inputs are cleared and a success toast is shown; on failure the text stays
	 * in place for another try and the server's error message is logged.
	 */
	private FSHandler mFeedbackDashandler = new FSHandler() {
		@Override
		public void onSuccess(SResp sresp) {
			try {
				mUserFeedbackContent.setText("");
				mUserContactInfoContent.setText("");
				makeToast(R.string.personal_feedback_success);
			} catch (Exception e) {
				FSLogcat.e(TAG, "onSuccess===>", e);
			}
		}

		@Override
		public void onFailed(EResp eresp) {
			makeToast(R.string.personal_feedback_failure);
			FSLogcat.e(TAG, "onFailed====>" + eresp.getErrMsg());
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kk_activity_feedback);
		initView();
		setViewListener();
	}
	
	public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, KKFeedbackActivity.class));
    }

	private void initView() {
		mBack = (LinearLayout) findViewById(R.id.feedback_back);
		mCommit = (LinearLayout) findViewById(R.id.feedback_commit);
		mUserFeedbackContent = (EditText) findViewById(R.id.feedback_content);
		mUserContactInfoContent = (EditText) findViewById(R.id.feedback_contact_edit);
	}

	private void setViewListener() {
		mCommit.setOnClickListener(this);
		mBack.setOnClickListener(this);
	}

	private void handleSubmitContent(String userFeedbackContent, String userContactInfo) {
		if (isValidOfContent(userFeedbackContent, userContactInfo)) {
			submitUserFeedback(userFeedbackContent, userContactInfo);
		}
	}

	/**
	 * Only the feedback text is checked, so an empty contact still passes. Input arrives trimmed
	 * from onClick, so text made only of spaces counts as empty and shows the no-write toast.
	 */
	private boolean isValidOfContent(String userFeedbackContent, String userContactInfo) {
		boolean flag = true;
		if (TextUtils.isEmpty(userFeedbackContent)) {
			flag = false;
			makeToast(R.string.personal_feedback_no_write);
		}
		return flag;
	}

	private void submitUserFeedback(String userFeedbackContent, String userContactInfo) {
		try {
			FSHttpParams params = FSHttpParams.newParams();
			params.put("uid", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_ID));
			params.put("token", FSPreference.getInstance().getString(FSPreference.PrefID.PREF_USER_TOKEN));
			params.put("question", userFeedbackContent);
			params.put("contact", userContactInfo);
			params.put("fudid", FSUdid.getInstance().get());
			params.put("ve", FSApp.getInstance().getVersion());
			params.put("cl", FSApp.getInstance().getType());
			params.put("si", FSApp.getInstance().getSid());
			params.put("ua", FSDevice.OS.getBrand() + "_" + FSDevice.OS.getModel());
			params.put("sve", FSDevice.OS.getVersion());
			FSDas.getInstance().post(FSDasReq.PU_FEEDBACK, params, mFeedbackDashandler);
		} catch (FSDasException e) {
			FSLogcat.e(TAG, "submitUserFeedback====>", e);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			dismissSoftInput();
			finish();
			break;
		case R.id.feedback_commit:
			FSLogger.getInstance().logi(FSLogger.LT.ACTION, "问题反馈->提交反馈");
			handleSubmitContent(mUserFeedbackContent.getText().toString().trim(),
					mUserContactInfoContent.getText().toString().trim());
			break;
		}
	}

	private void dismissSoftInput() {
		try {
			InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(
					Context.INPUT_METHOD_SERVICE);
			// If no view has focus, getCurrentFocus returns null; the resulting exception is
			// caught and logged, and the back tap still finishes the screen.
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		} catch (Exception e) {
			Log.e(TAG, "dismissSoftInput error");
		}
	}
}
