/*
 * Receives the Tencent SDK's cancel, complete and error callbacks and only writes each outcome to
 * the debug log through FSLogcat, without acting on it further.
 */
package com.obrilor.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class BaseUiListener implements IUiListener
{
   private static final String TAG = "BaseUiListener"; 

@Override
   public void onCancel()
   {
      FSLogcat.d(TAG, "onCancel 发送取消！");
   }
   
   @Override
   public void onComplete(Object response)
   {
      FSLogcat.d(TAG, "onComplete 发送成功！" + response.toString());
   }
   
   @Override
   public void onError(UiError error)
   {
      FSLogcat.d(TAG, "onError 发送失败！" + error.toString());
   }
}
