/*
 * Shared constants for the app download module: size units, the one-task running limit the
 * scheduler enforces, observer notification bit flags that callers combine with |, and timer delay
 * and period in milliseconds.
 */
package com.obrilor.kuaikan.appdld;

public interface AppConstants {

    public final static int ONEM = 1024 * 1024;

    public final static int ONEK = 1024;

    /*
     * 最大任务数
     */
    public final static int MAX_RUNNING_TASK_COUNT = 1;

    public final static int DOWANLOAD_LIST_CHANGE_MSG = 0x01;

    public final static int INSTALLED_LIST_CHANGE_MSG = 0x100;

    public final static int DOWANLOAD_INFO_CHANGE_MSG = 0x10;

    public final static int APP_ICON_WIDTH = 53;

    public final static int APP_ICON_HEITHT = 53;

    public final static long MAX_CACHE_SIZE = 5 * 1024 * 1024;
    
    public static final long APP_TIMER_DELAY = 3000;

    public static final long APP_TIMER_PERIOD = 2000;    

}
