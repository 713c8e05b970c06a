/*
 * Java front end to the native "fsp2p" library. init loads the library, registers a hello
 * listener, starts the event handler and hands native code a weak reference to this object, then
 * initialises the service. Native events come back through postEventFromNative, which queues them
 * on NativeEventHander. Most p2p* methods are thin wrappers that turn TransferConstants enum
 * ordinals into the integer codes taken by manageTask, setGlobeParam and getGlobeParam. State sits
 * in three fields: mIsServiceInit is set after a successful init, mIsServiceStart after the hello
 * callback, and eumTaskNum from enum results. startP2P and exitP2P share one lock, and exitP2P
 * drops the singleton.
 */
package com.obrilor.video.mobile.p2p;

import android.content.Context;
import android.util.Log;

import com.obrilor.video.config.FSDirMgmt;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/***
 * Singleton class
 */
public class FSP2P {
    private static final String TAG = "FSP2P";

    private static FSP2P mInstance = null;

    private Context mContext = null;
    private boolean mIsServiceInit = false;// obrilor service是否完成初始化
    private boolean mIsServiceStart = false;
    /**
     * Starts at -2, so isServiceOk returns false until an enum result stores a count of 0 or more.
     */
    private int eumTaskNum = -2;
    /**
     * Taken by startP2P and exitP2P so that connect-and-activate and disconnect-and-destroy run
     * one at a time.
     */
    private Lock mLock = new ReentrantLock();

    private NativeEventHander mEventHandler;

    private FSP2P() {
        // Each new instance gets its own handler, including the one built after exitP2P clears the
        // singleton.
        mEventHandler = new NativeEventHander();
    }

    public static FSP2P getInstance() {
        // Lazy creation; after exitP2P sets mInstance to null, the next call builds a fresh
        // object.
        if (mInstance == null) {
            mInstance = new FSP2P();
        }
        return mInstance;
    }

    /***
     * init p2p module
     * @param mac
     * @param version
     * @param servicepath
     * @param context
     * @return 0, or -1 if the native service could not be linked
     */
    public int init(String ip, String mac, String version, String servicepath, Context context) {
        mContext = context;
        int ret = 0;

        try {
        	System.loadLibrary("fsp2p");
		} catch (Exception e) {
		}
        
        // When the native hello callback arrives, the service counts as started and two defaults
        // are applied: upload rate -1 and at most 10 download tasks.
        CallBackManager.getIntance().setOnHelloCallbackListener(new CallBackManager.OnHelloCallbackListener() {
            @Override
            public int helloCallback(int errcode) {
                mIsServiceStart = true;
                p2pSetUploadRate(-1);
                p2pSetMaxTask(10);
                return 0;
            }
        });
        // The handler is initialised before native_setup gives native code the reference that
        // postEventFromNative resolves.
        mEventHandler.init();
    	// Native init receives the P2P dump directory from FSDirMgmt and flag 0.
    	native_init(FSDirMgmt.getInstance().getPath(FSDirMgmt.WorkDir.DUMP_P2P), 0);
        // Through the weak reference, native code does not keep this object alive;
        // postEventFromNative drops events once the reference is cleared.
        native_setup(new WeakReference<FSP2P>(this));     
        try {
        	// toHexString strips the colons from the MAC, so "aa:bb:cc" becomes "aabbcc" and a
        	// null MAC becomes an empty string.
        	initializeObrilorServiceWithMacIp(P2PUtils.toHexString(mac), ip, servicepath, version);
        	mIsServiceInit = true;
		} catch (UnsatisfiedLinkError e) {
			// On a missing native method, mIsServiceInit stays false, so exitP2P will not call
			// p2pDestroy or drop the singleton.
			ret = -1;
		}
        return ret;
    }

    public void startP2P() {
        try {
            mLock.lock();

            if (!p2pIsConnectFsService()) {
                p2pConnectFsService(P2PUtils.LOCAL_IPADDRESS);
            }
            p2pActiveFsService();
            mLock.unlock();
        } catch (Exception e) {
            // An Exception from the native calls still releases the lock here.
            mLock.unlock();
        }
    }

    public void exitP2P() {
        mLock.lock();

        if (p2pIsConnectFsService())
            p2pDisconnectFsService();

        // Teardown and clearing the singleton happen only after a successful init; otherwise the
        // same instance is kept.
        if (mIsServiceInit) {
            p2pDestroy();
            mInstance = null;
        }

        mLock.unlock();
    }

    public boolean isServiceStart() {
        return mIsServiceStart;
    }

    public boolean isServiceOk() {

        // This is true only once an enum result has reported a count of 0 or more.
        if (getEumTaskNum() >= 0)
            return true;
        else
            return false;
    }

    private static void postEventFromNative(Object fsp2p_ref, int what, int arg1, int arg2, Object obj) {
        // The first argument is the WeakReference handed to native_setup.
        FSP2P mfs = (FSP2P) ((WeakReference)fsp2p_ref).get();
        // Returns silently when the object has been collected or has no handler, so the event is
        // lost.
        if (mfs == null || mfs.mEventHandler == null) {
            return;
        }

        NativeEventHander.NativeEvent event = new NativeEventHander.NativeEvent(what, arg1, arg2, obj);
        mfs.mEventHandler.addEvent(event);
    }

    public int p2pBeginTask(String hash) {
        // A null hash skips the native call and returns 0; the other single-task wrappers below
        // follow the same rule.
        if (hash != null) {
            return manageTask(hash, TransferConstants.ManageTaskCmdType.BEGIN.ordinal(), 0, false);
        }
        return 0;
    }

    public int p2pStopTask(String hash) {
        if (hash != null) {
            return manageTask(hash, TransferConstants.ManageTaskCmdType.STOP.ordinal(), 0, false);
        }
        return 0;
    }

    public int p2pDeleteTask(String hash) {
        if (hash != null) {
            return manageTask(hash, TransferConstants.ManageTaskCmdType.REMOVE.ordinal(), 0, false);
        }
        return 0;
    }

    public int p2pRebuildTask(String hash) {
        if (hash != null) {
            return manageTask(hash, TransferConstants.ManageTaskCmdType.REBUILD.ordinal(), 0, false);
        }
        return 0;
    }

    public int p2pDeleteTaskAndFile(String hash) {
        if (hash != null) {
            return manageTask(hash, TransferConstants.ManageTaskCmdType.DELETE.ordinal(), 0, false);
        }
        return 0;
    }

    public int p2pSetTaskState(String hash, int state) {
        if (hash != null) {
            return manageTask(hash, TransferConstants.ManageTaskCmdType.SET_STATE.ordinal(), state, false);
        }
        return 0;
    }

    public int p2pQueryEnumTasksInfo(String hash) {
        // Unlike the wrappers above, this one passes hash to native code even when it is null.
        return manageTask(hash, TransferConstants.ManageTaskCmdType.ENUM.ordinal(), 0, false);
    }

    public int p2pManageTask(String hash, int manage_code, int value, boolean waitfor) {
        // The native result is discarded, and this always returns 0.
        manageTask(hash, manage_code, value, waitfor);
        return 0;
    }

    public int p2pSetMaxTask(int value) {
        // The native parameter id is the enum's ordinal, so reordering MAX_DOWNLOAD_TASK_COUNT
        // among the enum constants changes the code sent.
        return setGlobeParam(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_TASK_COUNT.ordinal(), value);
    }

    public void p2pActiveFsService() {
        activeFspService();
    }

    public void p2pActiveFsServiceBlock() {
        activeFspServiceBlock();
    }

    public void p2pInactiveFspService(int ms) {
        inactiveFspService(ms);
    }

    //销毁p2p
    public void p2pDestroy() {
        // The flag is cleared before the native release, so a repeated exitP2P skips destroy.
        mIsServiceInit = false;
        releaseObrilorSercice();
    }

    public int p2pQueryTaskInfo(String hash, boolean needInfo) {
        return queryTaskInfo(hash, needInfo);
    }

    public int p2pQueryListTaskInfo() {
        return queryListTaskInfo();
    }

    public int p2pQueryTaskSimpleInfo(String hashs) {
        return queryTaskSimpleInfo(hashs);
    }

    public int p2pSetUploadRate(int rate) {
        return setGlobeParam(TransferConstants.SetGlobalParamType.MAX_UPLOAD_RATE.ordinal(), rate);
    }

    public int p2pSetDownloadRate(int rate) {
        return setGlobeParam(TransferConstants.SetGlobalParamType.MAX_DOWNLOAD_RATE.ordinal(), rate);
    }

    public void p2pSetRate(int rate) {
        // The same value is applied to both directions, upload first; the two results are
        // discarded.
        p2pSetUploadRate(rate);
        p2pSetDownloadRate(rate);
    }

    public int p2pSetChangeIp(int ipAddress) {
        return setGlobeParam(TransferConstants.SetGlobalParamType.LOCAL_IP.ordinal(), ipAddress);
    }

    public int p2pSetGlobeParam(int param, int value) {
        return setGlobeParam(param, value);
    }

    public int p2pGetGlobeParam(int param) {
        return getGlobeParam(param);
    }

    public int p2pSetNetType(int type) {
        int ret = -1;
        try {
			// Returns -1 when the native method is missing, instead of throwing.
			ret = setNetType(type);
		} catch (UnsatisfiedLinkError e) {
		}
		return ret;
    }

    public void p2pDisconnectFsService() {
        disconnectFsService();
    }

    public boolean p2pIsConnectFsService() {
    	// The logged value and the returned value come from two separate native calls.
    	Log.d(TAG, "isconnect : " + isconnectFsService());
        return isconnectFsService();
    }

    public int p2pConnectFsService(String ip) {
        return connectFsService(ip);
    }

    public void p2pSetDownloadPosition(String hash, int index, int time) {
        // A null hash skips the native call.
        if (hash != null)
            setDownloadPosition(hash, index, time);
    }

    public void p2pAddVirtualTask(String name, String cachePath, int flag, int during, long size) {
        addVirtualTask(name, cachePath, flag, during, size);
    }

    public void p2pAddHttpTask(String hashid, String path) {
        addHttpTask(hashid, path);
    }

    public void p2pReport(String str) {
        reportSomething(str);
    }

    public void startP2pQueryListTaskInfo() {
        p2pQueryListTaskInfo();
    }

    public int getEumTaskNum() {
        // Holds -2 until getTaskEnumInfoCallBack stores the count from an enum result.
        return eumTaskNum;
    }

    public void setEumTaskNum(int eumTaskNum) {
        this.eumTaskNum = eumTaskNum;
    }

    public void p2pGetDebugMsg(String hash, int type) {
        getDebugMsg(hash, type);
    }

    public void TestP2pDump(int delay) {
        testDump(delay);
    }

    ///////////////////jni//////////////////////	 

    private native String unimplementedStringFromJNI();

    private native int initializeObrilorServiceWithMacIp(String macip, String ip, String path, String version);

    private native int releaseObrilorSercice();

    private native int queryTaskInfo(String hash, boolean needInfo);

    private native int queryListTaskInfo();

    private native int queryTaskSimpleInfo(String hashs);

    private native int activeFspService();

    private native int activeFspServiceBlock();

    private native int inactiveFspService(int ms);

    // Management Method
    private native int manageTask(String hash, int cmd, int value, boolean block);

    private native int setGlobeParam(int param, int value);

    private native int getGlobeParam(int param);

    private native int setNetType(int type);

    private native void disconnectFsService();

    private native boolean isconnectFsService();

    private native int connectFsService(String ip);

    private native int setDownloadPosition(String hash, int index, int time);

    private native void addVirtualTask(String url, String savePath, int param, int storeType, long availableMemory);

    private native void addHttpTask(String hashid, String path);

    private native void reportSomething(String report);

    private native int getDebugMsg(String hash, int type);

    private native void testDump(int delay);

    private native void native_init(String mobile, int flag);

    private final native void native_setup(Object fsp2p);
}
