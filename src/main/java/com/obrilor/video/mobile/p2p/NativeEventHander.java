/*
 * Separates the native threads from the Java listeners. addEvent only enqueues into an unbounded
 * blocking queue. A single daemon thread started by init takes events in arrival order and routes
 * each by its what code to the matching CallBackManager method, passing arg1, arg2 and obj as that
 * method expects. Events added before init wait in the queue until the thread starts. Because one
 * thread handles every event, a slow listener delays all events behind it.
 */
package com.obrilor.video.mobile.p2p;

import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.mobile.manage.TransferConstants;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Queues the events the native library posts from its own threads and hands them, in order, on
 * one dispatch thread to CallBackManager by response code.
 */
public class NativeEventHander {
    private static final String TAG = "NativeEventHander";

    /**
     * One event as posted by native code: a TransferConstants *_RESP code and its arguments.
     */
    public static class NativeEvent {
        /**
         * Response code that picks the CallBackManager method; what arg1, arg2 and obj mean
         * depends on it.
         */
        int what;
        int arg1;
        int arg2;
        Object obj;

        public NativeEvent(int what, int arg1, int arg2, Object obj) {
            this.what = what;
            this.arg1 = arg1;
            this.arg2 = arg2;
            this.obj = obj;
        }
    }

    /**
     * Unbounded, so offer never blocks or fails and native threads never wait on Java listeners.
     */
    private final LinkedBlockingQueue<NativeEvent> mEvents = new LinkedBlockingQueue<NativeEvent>();
    private Thread mThread;

    /**
     * Starts the dispatch thread; a second call keeps the running one.
     */
    public synchronized void init() {
        // Only one dispatch thread may exist, since two threads taking from the queue could hand
        // events out of order.
        if (mThread != null) {
            return;
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        dispatch(mEvents.take());
                    } catch (InterruptedException e) {
                        // An interrupt ends the loop, but mThread stays set, so a later init does
                        // not start another thread.
                        return;
                    } catch (Exception e) {
                        // a failing listener must not stop the events behind it
                        FSLogcat.e(TAG, "dispatch", e);
                    }
                }
            }
        }, TAG);
        // Daemon, so this thread alone does not keep the process alive.
        mThread.setDaemon(true);
        mThread.start();
    }

    public void addEvent(NativeEvent event) {
        mEvents.offer(event);
    }

    private void dispatch(NativeEvent ev) {
        CallBackManager mgr = CallBackManager.getIntance();
        switch (ev.what) {
            case TransferConstants.HELLO_RESP:
                mgr.helloCallback(ev.arg1);
                break;
            case TransferConstants.QUERY_TASKINFO_RESP:
                mgr.getTaskInfoCallBack(ev.arg1, ev.obj);
                break;
            case TransferConstants.ENUM_TASK_RESP:
                mgr.getTaskEnumInfoCallBack(ev.arg1, ev.arg2, ev.obj);
                break;
            case TransferConstants.GETGLOBAL_PARAM_RESP:
                mgr.getGlobleParamCallBack(ev.arg1, ev.arg2);
                break;
            case TransferConstants.QUERY_NAT_TYEP_RESP:
                mgr.getNateTypeCallBack(ev.arg1);
                break;
            case TransferConstants.QUERY_DOWNLOAD_FLUX_RESP:
                mgr.getDownloadFluxCallBack(ev.arg1);
                break;
            case TransferConstants.ADD_VIRTUAL_TASK_RESP:
                // A non-String obj throws ClassCastException here; the loop catches and logs it,
                // and only this event is dropped.
                mgr.addAirtualTaskCallback(ev.arg1, (String) ev.obj);
                break;
            case TransferConstants.ADD_HTTP_TASK_RESP:
                // Argument order differs from the event: the string comes before arg2.
                mgr.addHttpTaskCallback(ev.arg1, (String) ev.obj, ev.arg2);
                break;
            case TransferConstants.QUERY_TASK_SIMPLE_INFO_RESP:
                mgr.getTaskSimpleInfoCallBack(ev.arg1, ev.arg2, ev.obj);
                break;
            case TransferConstants.QUERY_DEBUG_MESSAGE_RESP:
                mgr.getDebugMsgCallback(ev.arg1, ev.obj);
                break;
            // Codes without a case are logged and dropped.
            default:
                FSLogcat.d(TAG, "unhandled event " + ev.what);
                break;
        }
    }
}
