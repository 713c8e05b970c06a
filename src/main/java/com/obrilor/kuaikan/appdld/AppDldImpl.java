/*
 * Keeps the in-memory list of app download tasks, mirrored to the local database through FSLocal,
 * and starts at most MAX_RUNNING_TASK_COUNT of them at a time. Methods that change tasks take
 * taskListLock, edit the list or a task's numeric state, and call Schedule to start waiting tasks
 * in list order. Observers whose registered bit flags match are then notified. init must run
 * first: it restores saved tasks, starts a timer that calls each task's check, and subscribes to
 * network changes, so leaving WIFI stops running and waiting tasks and returning to WIFI resumes
 * them.
 */
package com.obrilor.kuaikan.appdld;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.obrilor.kuaikan.mobile.FSKuaikanApp;
import com.obrilor.video.db.FSDbAppDownloadEntity;
import com.obrilor.video.local.FSLocal;
import com.obrilor.video.logger.FSLogcat;
import com.obrilor.video.net.FSNetMonitor;
import com.obrilor.video.net.FSNetObserver;
import com.obrilor.video.util.FSDevice;
import com.obrilor.video.util.FSDigest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AppDldImpl extends AppDld {

    public static String TAG = "AppDldImpl";

    /**
     * Created in init and cancelled in destroy; runs checkTasks on its own background thread.
     */
    private Timer mTimer;

    protected AppDldImpl() {
    }

    @Override
    public void init(Context context, String savePath) {
        mContext = context;
        mSavePathPrefix = savePath;
        // The save directory is created up front so the APK paths that addTask builds point into
        // an existing folder.
        File targetDir = new File(mSavePathPrefix);
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        mReportHelper = new AppDownloadReport();
       
        synchronized (taskListLock) {
            List<FSDbAppDownloadEntity> appInfos = FSLocal.getInstance().getAppDownloads();
            if (null != appInfos) {
                // Restored states 0 to 4 and 6 are reset to 1 so Schedule can pick them up again;
                // state 5 and anything above 6, such as 9, keep their saved value.
                for (FSDbAppDownloadEntity item : appInfos) {
                    // 任务没下载好的，置为waiting状态
                    if (item.getState() <= 6 && item.getState() != 5) {
                        item.setState(1);
                    }
                    AppTaskEntity entry = new AppTaskEntity(context, item);
                    entry.init();
                    mAppDownloadEntitys.add(entry);
                }
            }
        }
        
        // init does not call Schedule itself; the timer first fires after APP_TIMER_DELAY (3000
        // ms) and then every APP_TIMER_PERIOD (2000 ms), each time running check on every task
        // under taskListLock.
        mTimer = new Timer();
        
        TimerTask timerTask = new TimerTask() {
            
            @Override
            public void run() {
                checkTasks();    
            }
        };
        
        mTimer.schedule(timerTask, AppConstants.APP_TIMER_DELAY, AppConstants.APP_TIMER_PERIOD);
        // From here on network changes arrive through mFSNetObserver; destroy removes it again.
        FSNetMonitor.getInstance().addObserver(mFSNetObserver);
    }

    /**
     * Undoes init's timer and network subscription and cancels every request on the shared HTTP
     * client; the task list and the running count are left as they are.
     */
    @Override
    public void destroy() {
        if(mFSNetObserver != null) {
            FSNetMonitor.getInstance().delObserver(mFSNetObserver);
        }
        
        if(mTimer != null) {
            mTimer.cancel();
        }
        
        mHttpClient.cancelAllRequests(true);
    }

    @Override
    public void addTask(FSDbAppDownloadEntity appEntity) {
        // Records without ID, download URL or name are dropped before any state is touched.
        if (appEntity.getId() == null
                          || appEntity.getId().length() == 0
                          || appEntity.getDownloadURL() == null
                          || appEntity.getDownloadURL().length() == 0
                          || appEntity.getName() == null
                          || appEntity.getName().length() == 0)
            return;

        // Refuses an ID and version that would put a path separator into the file name, so the
        // path built below stays directly inside the save directory; for example, ID a and version
        // 1 give <prefix>/a_1.apk.
        if (!isPlainFileName(appEntity.getId() + "_" + appEntity.getVersion() + ".apk"))
            return;
        
        // Off WIFI the task is added in state 4, which Schedule does not start; a later switch to
        // WIFI turns it into 1.
        if (FSDevice.Network.getType(FSKuaikanApp.mFSAphoneApp) != FSDevice.Network.Type.WIFI)
            appEntity.setState(4);
        
        synchronized (taskListLock) {
            // A task with the same ID and version already in the list is not added, stored or
            // reported again, but Schedule and the list-change notification still run.
            if (!taskExistNoLock(appEntity.getId(), appEntity.getVersion())) {
                AppTaskEntity task = new AppTaskEntity(mContext, appEntity);
                File targetDir = new File(mSavePathPrefix);
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                FSLogcat.e("uniformdownload! add task " + appEntity.getId() + " " + appEntity.getName());
                appEntity.setPath(mSavePathPrefix + "/" + appEntity.getId() + "_" + appEntity.getVersion() + ".apk");
                mAppDownloadEntitys.add(task);
                FSLocal.getInstance().addAppDownloadRecord(appEntity);

                AppDownloadReport.getInstance().doAppOperationReport(appEntity.getId(),
                        appEntity.getVersion(), appEntity.getName(), "download_app",
                        appEntity.getState(), "", appEntity.getDownloadURL());
            }
            
            // Runs while still holding taskListLock, because Schedule reads and changes the list
            // and the running count without a lock of its own.
            Schedule(false);
        }

        // Observers are notified after taskListLock is released.
        notifyObserver(AppConstants.DOWANLOAD_LIST_CHANGE_MSG);
    }

    /**
     * Derives the ID from an MD5 of the URL's bytes, prefixed by source and a dash when source is
     * given, with the fixed version "unknow", so one source and URL map to one task. A repeat call
     * for a task in state 9 starts the app, for one in state 5 installs it, and does nothing for
     * other states.
     */
    @Override
    public void addTask(String source, String downloadUrl, String appName, String icon) {
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(appName)) {
            return;
        }

        String version = "unknow";

        String appID;
        if (TextUtils.isEmpty(source)) {
            appID = FSDigest.md5(downloadUrl.getBytes());
        } else {
            appID = source + "-" + FSDigest.md5(downloadUrl.getBytes());
        }
        AppTaskEntity entity = getTask(appID, version);
        if (entity == null) {
            FSDbAppDownloadEntity appEntity = new FSDbAppDownloadEntity();
            appEntity.setId(appID);
            appEntity.setName(appName);
            appEntity.setVersion(version);
            appEntity.setDownloadURL(downloadUrl);

            if (!TextUtils.isEmpty(icon)) {
                appEntity.setIconURL(icon);
            }

            addTask(appEntity);
        } else {
            // 启动,上报动作start_app
            // 重新安装,上报动作install_app
            if (entity.getAppInfo().getState() == 9) {
                AppDownloadUtil.startApp(mContext, appID, version);

            } else if (entity.getAppInfo().getState() == 5) {
                AppDownloadUtil.installApp(mContext, appID, version);
            }
        }
    }

    /**
     * Each task in state 1 or 2 goes to state 4 through setTaskState, which re-enters taskListLock
     * (Java monitors are reentrant) and sends one notification per stopped task.
     */
    @Override
    public void stopAllTask() {
        synchronized (taskListLock) {
            stopAllTaskNoLock();
        }
    }

    @Override
    public void deleteTask(String appID, String appVersion) {
        FSLogcat.d(TAG, "delete task start:" + appID);
        synchronized (taskListLock) {
            AppTaskEntity task = getTaskNoLock(appID, appVersion);
            if (task != null) {
                // A task in state 2 frees its slot in the running count before it is stopped, so
                // the Schedule call below can start the next waiting task.
                if (task.getAppInfo().getState() == 2) {
                    currentRunningTaskCount--;
                }
                task.stopDownload();
                task.deleteLocalFile();

                FSLocal.getInstance().deleteAppDownloadRecord(appID, appVersion);
                mAppDownloadEntitys.remove(task);

                //发送删除动作报告
                FSLogcat.d(TAG, "delete task start:" + appID + "__" + task.getAppInfo().getName());
                AppDownloadReport.getInstance().doAppOperationReport(task.getAppInfo().getId(),
                        task.getAppInfo().getVersion(), task.getAppInfo().getName(), "del_app",
                        task.getAppInfo().getState(), "", task.getAppInfo().getDownloadURL());
            }
            Schedule(false);
        }
        // The combined value 0x101 reaches observers registered for either installed-list or
        // download-list changes.
        notifyObserver(AppConstants.INSTALLED_LIST_CHANGE_MSG | AppConstants.DOWANLOAD_LIST_CHANGE_MSG);
    }

    @Override
    public void setTaskState(String appID, String appVersion, int newState) {
        synchronized (taskListLock) {
            AppTaskEntity item = getTaskNoLock(appID, appVersion);
            if (item != null) {
                FSLogcat.d("uniformdownload! set task state " + item.getAppInfo().getId() + " " + item.getAppInfo().getName() + " " + newState);
                // Side effects depend on the new state: 1 resets mAppDownloadFlux to 0; 3, 4 and 6
                // stop a task in state 2 and free its slot; 5 frees the slot without calling
                // stopDownload and stores the package name. Any other value, such as 9, only
                // records the state.
                switch (newState) {
                case 1: {
                    item.mAppDownloadFlux = 0;
                }
                    break;
                case 3:
                case 4:
                case 6:

                {
                    if (item.getAppInfo().getState() == 2) {
                        currentRunningTaskCount--;
                        item.stopDownload();
                    }
                }
                    break;
                case 5: {
                    if (item.getAppInfo().getState() == 2)
                        currentRunningTaskCount--;
                    FSLocal.getInstance().updateAppDownload(appID, appVersion, item.getAppInfo().getPackageName());
                }
                    break;
                }

                // Both the in-memory record and the database row get the new state, including
                // states with no case above.
                item.getAppInfo().setState(newState);
                FSLocal.getInstance().updateAppDownload(appID, appVersion, newState);
            }

            // If no task matches the ID and version, nothing is stored, but Schedule still runs
            // and observers are still notified.
            Schedule(false);
        }

        // State 9 moves a task between the two lists GetTasksByType returns, so both list flags go
        // out; any other state sends only the info-change flag.
        if (newState == 9) {
            notifyObserver(AppConstants.INSTALLED_LIST_CHANGE_MSG | AppConstants.DOWANLOAD_LIST_CHANGE_MSG);
        } else {
            notifyObserver(AppConstants.DOWANLOAD_INFO_CHANGE_MSG);
        }
    }

    /**
     * Returns 0 when no task matches the ID and version.
     */
    @Override
    public int getTaskState(String appID, String appVersion) {
        synchronized (taskListLock) {
            AppTaskEntity item = getTaskNoLock(appID, appVersion);
            if (item != null) {
                return item.getAppInfo().getState();
            }
        }
        return 0;
    }

    //定时检查所有任务
    public void checkTasks() {
        synchronized (taskListLock) {
            for (int i = 0; i < mAppDownloadEntitys.size(); i++) {
                AppTaskEntity item = mAppDownloadEntitys.get(i);
                item.check();
            }
        }
    }

    //获取指定类型任务队列
    public ArrayList<AppTaskEntity> GetTasksByType(int listType) {
        ArrayList<AppTaskEntity> retTasks = new ArrayList<AppTaskEntity>();
        synchronized (taskListLock) {
            for (int i = 0; i < mAppDownloadEntitys.size(); i++) {
                AppTaskEntity item = mAppDownloadEntitys.get(i);
                if ((listType & 0x01) != 0) {
                    if (9 == item.getAppInfo().getState())
                        retTasks.add(item);
                }

                if ((listType & 0x10) != 0) {
                    if (9 != item.getAppInfo().getState())
                        retTasks.add(item);
                }
            }
        }

        return retTasks;
    }

    public AppTaskEntity getTask(String appID, String appVersion) {
        synchronized (taskListLock) {
            AppTaskEntity item = getTaskNoLock(appID, appVersion);
            return item;
        }
    }

    /**
     * Linear scan returning the first task whose ID and version both equal the arguments, or null;
     * callers must already hold taskListLock.
     */
    private AppTaskEntity getTaskNoLock(String appID, String appVersion) {
        AppTaskEntity ret = null;
        for (int i = 0; i < mAppDownloadEntitys.size(); i++) {
            AppTaskEntity item = mAppDownloadEntitys.get(i);
            if (item.getAppInfo().getId().equals(appID) && item.getAppInfo().getVersion().equals(appVersion)) {
                ret = item;
                break;
            }
        }

        return ret;
    }

    /**
     * Checks both '/' and the platform separator, so a name such as a/b_1.apk is refused.
     */
    private static boolean isPlainFileName(String name) {
        return name.indexOf('/') < 0 && name.indexOf(File.separatorChar) < 0;
    }

    private boolean taskExistNoLock(String appID, String appVersion) {
        boolean ret = false;

        if (getTaskNoLock(appID, appVersion) != null) {
            ret = true;
        }

        return ret;
    }

    /**
     * Caller must hold taskListLock; setTaskState re-takes it on the same thread.
     */
    private void stopAllTaskNoLock() {
        for (int i = 0; i < mAppDownloadEntitys.size(); i++) {
            AppTaskEntity item = mAppDownloadEntitys.get(i);
            if (item.getAppInfo().getState() == 2 ||  
                    item.getAppInfo().getState() == 1) {
                setTaskState(item.getAppInfo().getId(), item.getAppInfo().getVersion(), 4);
            }
        }
    }

    /**
     * WIFI calls Schedule(true), which turns state-4 tasks back to 1 before starting them; any
     * other type stops running and waiting tasks.
     */
    public void onNetTypeChange(FSDevice.Network.Type netType) {
        synchronized (taskListLock) {
            if (netType == FSDevice.Network.Type.WIFI
                    ) {
                Schedule(true);
            } else {
                stopAllTaskNoLock();
            }
        }

        notifyObserver(AppConstants.DOWANLOAD_INFO_CHANGE_MSG);
    }

    //任务调度
    private void Schedule(boolean onNetChange) {
        if (currentRunningTaskCount < AppConstants.MAX_RUNNING_TASK_COUNT) {
            for (int i = 0; i < mAppDownloadEntitys.size(); i++) {
                AppTaskEntity item = mAppDownloadEntitys.get(i);

                if (onNetChange && item.getAppInfo().getState() == 4) {
                    item.getAppInfo().setState(1);
                }

                if (currentRunningTaskCount < AppConstants.MAX_RUNNING_TASK_COUNT) {
                    if (item.getAppInfo().getState() == 1) {
                        item.getAppInfo().setState(2);
                        FSLogcat.e("uniformdownload! start task " + item.getAppInfo().getId() + " " + item.getAppInfo().getName());
                        item.startDowanload(mHttpClient);
                        currentRunningTaskCount++;
                    }
                }
            }
        }
    }

    /**
     * Maps each observer to its bit-flag mask; registering the same observer again replaces its
     * mask.
     */
    HashMap<AppDownloadObserver, Integer> mObservers = new HashMap<AppDownloadObserver, Integer>();
    private byte[] observerLock = new byte[0];

    public void registerObserver(AppDownloadObserver observer, int type) {
        synchronized (observerLock) {
            mObservers.put(observer, type);
        }
    }

    public void deregisterObserver(AppDownloadObserver observer) {
        synchronized (observerLock) {
            mObservers.remove(observer);
        }
    }

    /**
     * An observer is called when its mask shares a bit with src_type: a mask of 0x01 is reached by
     * 0x101 from deleteTask but not by 0x10. Callbacks run on the notifying thread while
     * observerLock is held.
     */
    public void notifyObserver(int src_type) {
        synchronized (observerLock) {
            Iterator<?> iter = mObservers.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iter.next();
                AppDownloadObserver observer = (AppDownloadObserver) entry.getKey();
                int dst_type = (Integer) entry.getValue();
                if ((src_type & dst_type) != 0) {
                    observer.onAppInfoChange(this);
                }
            }
        }
    }

    /**
     * Set by init and passed to restored and new tasks and to the app start and install calls.
     */
    Context mContext;

    private String mSavePathPrefix = "";
    /**
     * Guards mAppDownloadEntitys and currentRunningTaskCount.
     */
    private byte[] taskListLock = new byte[0];
    /**
     * Counts tasks Schedule has moved to state 2; it drops when such a task is stopped, set to
     * state 5 or deleted.
     */
    private int currentRunningTaskCount = 0;

    public ArrayList<AppTaskEntity> mAppDownloadEntitys = new ArrayList<AppTaskEntity>();

    
    public AppDownloadReport mReportHelper;
    /**
     * Shared by all task downloads; destroy cancels its requests.
     */
    AsyncHttpClient mHttpClient = new AsyncHttpClient();
    
        
    /**
     * Maps each network event to WIFI or, for every non-WIFI case, MOBILE, which stops downloads.
     */
    private FSNetObserver mFSNetObserver = new FSNetObserver() {
        @Override
        public void notify(NetAction action) {
            FSLogcat.i(TAG, "net change." + action.isWifi());
            if(action.isWifi()) {
                onNetTypeChange(FSDevice.Network.Type.WIFI);
            } else {
                onNetTypeChange(FSDevice.Network.Type.MOBILE);
            }
        }
    };
}
