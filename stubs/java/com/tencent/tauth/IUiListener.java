// Stand-in for the QQ Open SDK (com.tencent.tauth), which no registry serves. Own code with only the members
// the app calls; it answers as a phone without QQ, so nothing is ever shared.
package com.tencent.tauth;

public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
