/*
 * Routes results from the native P2P layer to the one listener the app registered for each kind of
 * result, held by a lazily created shared instance so that a listener set anywhere receives every
 * dispatch. Each setter replaces the previous listener, and each dispatch method does nothing when
 * its listener is null. The task-info, enum-info and simple-info dispatchers first send error code
 * 1 to the shared error-code listener. The enum dispatcher also stores the task count in FSP2P,
 * where isServiceOk reads it. Every listener returns an int, and all of these returns are ignored.
 */
package com.obrilor.video.mobile.p2p;

import java.util.ArrayList;

public class CallBackManager {
    private static CallBackManager mInstance;

    /**
     * Creates the instance on the first call and returns that same object on every later call;
     * nothing here ever clears it.
     */
    public static CallBackManager getIntance() {
        if (mInstance == null) {
            mInstance = new CallBackManager();
        }
        return mInstance;
    }

    private CallBackManager() {
    }

    /**
     * FSP2P.init registers this listener, which marks the service as started and applies the
     * default upload rate and task limit.
     */
    private OnHelloCallbackListener mOnHelloCallbackListener;

    public interface OnHelloCallbackListener {
        int helloCallback(int errorcode);
    }

    public void setOnHelloCallbackListener(OnHelloCallbackListener listener) {
        this.mOnHelloCallbackListener = listener;
    }

    /**
     * The listener's int result is discarded, as it is in every dispatcher below.
     */
    public void helloCallback(int errorcode) {
        if (mOnHelloCallbackListener != null) {
            mOnHelloCallbackListener.helloCallback(errorcode);
        }
    }


    /**
     * Receives the full task list from getTaskInfoCallBack; it is null until a setter call.
     */
    private OnGetTaskInfoCallbackLinstener mOnGetTaskInfoCallbackLinstener;

    public interface OnGetTaskInfoCallbackLinstener {
        int getListTaskInfo(ArrayList<P2PTaskInfo> infos);
    }

    public void setOnGetTaskInfoCallbackLinstener(OnGetTaskInfoCallbackLinstener listener) {
        this.mOnGetTaskInfoCallbackLinstener = listener;
    }

    /**
     * Error code 1 is forwarded to the error-code listener, when one is registered, before the
     * list is delivered.
     */
    public void getTaskInfoCallBack(int errorcode, Object o) {
        // The error-code listener runs before o is checked, so it is notified of code 1 even when
        // no list is delivered.
        if (1 == errorcode && mOnGetErrorCodeLinstener != null) {
            mOnGetErrorCodeLinstener.getErrorCode(errorcode);
        }

        // Anything that is not an ArrayList, including null, is dropped without notifying the
        // task-info listener; a list is also dropped when no such listener is set.
        if (o != null && o instanceof ArrayList<?>) {
            // The instanceof check covers only the container; element types are not verified when
            // the list is handed on.
            ArrayList<P2PTaskInfo> p2pTaskInfos = (ArrayList<P2PTaskInfo>) o;
            if (mOnGetTaskInfoCallbackLinstener != null) {
                mOnGetTaskInfoCallbackLinstener.getListTaskInfo(p2pTaskInfos);
            }
        }
    }

    /**
     * Receives enum results; getTaskEnumInfoCallBack updates the FSP2P task count whether or not
     * this listener is set.
     */
    private OnGetTaskEnumInfoCallbackLinstener mOnGetTaskEnumInfoCallbackLinstener;

    public interface OnGetTaskEnumInfoCallbackLinstener {
        int getTaskEnumInfo(ArrayList<P2PTaskEnumInfo> infos);
    }

    public void setOnGetTaskEnumInfoCallbackLinstener(OnGetTaskEnumInfoCallbackLinstener listener) {
        this.mOnGetTaskEnumInfoCallbackLinstener = listener;
    }

    /**
     * Error code 1 goes to the error-code listener when one is set, as in getTaskInfoCallBack.
     */
    public void getTaskEnumInfoCallBack(int errorcode, int taskNbr, Object o) {
        if (1 == errorcode && mOnGetErrorCodeLinstener != null) {
            mOnGetErrorCodeLinstener.getErrorCode(errorcode);
        }
        // The count is stored before the listener runs, so a listener that calls FSP2P.isServiceOk
        // already sees it. A count of 0 or more makes that method return true, while the initial
        // -2 makes it return false.
        FSP2P.getInstance().setEumTaskNum(taskNbr);

        // This dispatcher has no instanceof check, unlike getTaskInfoCallBack; a null o reaches
        // the listener as null.
        ArrayList<P2PTaskEnumInfo> p2pTaskEnumInfos = (ArrayList<P2PTaskEnumInfo>) o;
        if (mOnGetTaskEnumInfoCallbackLinstener != null) {
            mOnGetTaskEnumInfoCallbackLinstener.getTaskEnumInfo(p2pTaskEnumInfos);
        }
    }

    private OnGetTaskSimpleInfoCallbackLinstener mOnGetTaskSimpleInfoCallbackLinstener;

    public interface OnGetTaskSimpleInfoCallbackLinstener {
        int getTaskSimpleInfo(ArrayList<P2PTaskSimpleInfo> infos);
    }

    public void setOnGetTaskSimpleInfoCallbackLinstener(OnGetTaskSimpleInfoCallbackLinstener listener) {
        this.mOnGetTaskSimpleInfoCallbackLinstener = listener;
    }
    
    /**
     * Fed only by getDebugMsgCallback; the setter for it is named
     * setOnGetDebugMsgCallbackLinstener.
     */
    private OnGetDebugLogCallbackLinstener mOnGetDebugLogCallbackLinstener;

    public interface OnGetDebugLogCallbackLinstener {
        int getDebugLog(int errorcode, String debugMsg);
    }

    public void setOnGetDebugMsgCallbackLinstener(OnGetDebugLogCallbackLinstener listener) {
        this.mOnGetDebugLogCallbackLinstener = listener;
    }

    /**
     * Error code 1 goes to the error-code listener when one is set; a null list is passed on to
     * the listener as null.
     */
    public void getTaskSimpleInfoCallBack(int errorcode, int taskNbr, Object o) {
        if (1 == errorcode && mOnGetErrorCodeLinstener != null) {
            mOnGetErrorCodeLinstener.getErrorCode(errorcode);
        }

        // The cast is unchecked in the same way as in getTaskEnumInfoCallBack; taskNbr is not used
        // in this method.
        ArrayList<P2PTaskSimpleInfo> p2pTaskSimpleInfos = (ArrayList<P2PTaskSimpleInfo>) o;
        if (mOnGetTaskSimpleInfoCallbackLinstener != null) {
            mOnGetTaskSimpleInfoCallbackLinstener.getTaskSimpleInfo(p2pTaskSimpleInfos);
        }
    }

    private OnGetGlobleParamCallbackLinstener mOnGetGlobleParamCallbackLinstener;

    public interface OnGetGlobleParamCallbackLinstener {
        int getGlobleParamCallback(int errorcode, int param);
    }

    public void setOnGetGlobleParamCallbackLinstener(OnGetGlobleParamCallbackLinstener listener) {
        this.mOnGetGlobleParamCallbackLinstener = listener;
    }

    /**
     * The error code and value pass straight through, and even code 1 is not sent to the
     * error-code listener.
     */
    public void getGlobleParamCallBack(int errorcode, int param) {
        if (mOnGetGlobleParamCallbackLinstener != null) {
            mOnGetGlobleParamCallbackLinstener.getGlobleParamCallback(errorcode, param);
        }
    }

    private OnGetNatTypeCallbackLinstener mOnGetNatTypeCallbackLinstener;

    public interface OnGetNatTypeCallbackLinstener {
        int getNatType(int type);
    }

    public void setOnGetNatTypeCallbackListerner(OnGetNatTypeCallbackLinstener listener) {
        this.mOnGetNatTypeCallbackLinstener = listener;
    }

    /**
     * The NAT type value is forwarded as is; nothing is stored here.
     */
    public void getNateTypeCallBack(int type) {
        if (mOnGetNatTypeCallbackLinstener != null) {
            mOnGetNatTypeCallbackLinstener.getNatType(type);
        }
    }


    private OnGetDownloadFluxCallbackLinstener mOnGetDownloadFluxCallbackLinstener;

    public interface OnGetDownloadFluxCallbackLinstener {
        int getDownloadFlux(int flux);
    }

    public void setOnGetDownloadFluxCallbackListerner(OnGetDownloadFluxCallbackLinstener listener) {
        this.mOnGetDownloadFluxCallbackLinstener = listener;
    }

    /**
     * Does nothing when no flux listener is registered.
     */
    public void getDownloadFluxCallBack(int flux) {
        if (mOnGetDownloadFluxCallbackLinstener != null) {
            mOnGetDownloadFluxCallbackLinstener.getDownloadFlux(flux);
        }
    }

    /**
     * Only the three task dispatchers call this, and only with error code 1; no other code reaches
     * it.
     */
    private OnGetErrorCodeLinstener mOnGetErrorCodeLinstener;

    public interface OnGetErrorCodeLinstener {
        int getErrorCode(int errocode);
    }

    public void setGetErrorCodeLinstener(OnGetErrorCodeLinstener listener) {
        this.mOnGetErrorCodeLinstener = listener;
    }

    private OnAddVirtualTaskCallbakListener mOnAddVirtualTaskCallbakListener;

    public interface OnAddVirtualTaskCallbakListener {
        /**
         * The listener receives the error code and new hash id exactly as addAirtualTaskCallback
         * gets them.
         */
        int addAirtualTaskCallback(int errocode, String psznewhashid);
    }

    public void setAddVirtualTaskCallbackListener(OnAddVirtualTaskCallbakListener listener) {
        mOnAddVirtualTaskCallbakListener = listener;
    }

    private OnAddHttpTaskCallbakListener mOnAddHttpTaskCallbakListener;

    public void setAddHttpTaskCallbackListener(OnAddHttpTaskCallbakListener listener) {
        mOnAddHttpTaskCallbakListener = listener;
    }

    public interface OnAddHttpTaskCallbakListener {
        int addHttpTaskCallback(int errocode, String psznewhashid, int port);
    }

    public interface OnAddTaskCallbackLinstener {
        int addTaskCallback(int errocode);
    }

    public interface OnCreateBootTaskCallbackListener {
        int createBootTaskCallback(String hashid, String taskname, int port);
    }

    /**
     * Does nothing when no virtual-task listener is registered.
     */
    public void addAirtualTaskCallback(int errocode, String psznewhashid) {
        if (mOnAddVirtualTaskCallbakListener != null) {
            mOnAddVirtualTaskCallbakListener
                    .addAirtualTaskCallback(errocode, psznewhashid);
        }
    }

    public void addHttpTaskCallback(int errocode, String psznewhashid,
                                    int port) {
        // Forwards the error code, hash id and port unchanged; does nothing without a listener.
        if (mOnAddHttpTaskCallbakListener != null) {
            mOnAddHttpTaskCallbakListener.addHttpTaskCallback(errocode,
                    psznewhashid, port);
        }
    }

    public void getDebugMsgCallback(int errocode, Object obj) {
        if (mOnGetDebugLogCallbackLinstener != null) {
            // obj is cast to String; a null obj reaches the listener as null.
            mOnGetDebugLogCallbackLinstener.getDebugLog(errocode, (String)obj);
        }
    }
}
