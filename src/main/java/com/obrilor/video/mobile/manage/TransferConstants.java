/*
 * Holds the numeric codes and enums shared by the P2P transfer layer: command IDs, response IDs,
 * task and network types, global parameter keys and task states, plus one helper that routes debug
 * text to a file. Response codes use the 0x2xx range except QUERY_DEBUG_MESSAGE_RESP at 0x378.
 * Command IDs mostly use 0x01xx, and none of them equals a response code. The only mutable state
 * is the public debug_to_file flag, which any caller can change at run time.
 */
package com.obrilor.video.mobile.manage;

/**
 * 定义 P2P 所需参数
 */
public class TransferConstants {

    /**
     * 定义 JNI 接口调用部分常量
     */
    public static boolean  debug_to_file = true;// 将调试信息写入文件

    /**
     * TAG is ignored and only msg reaches DebugFileLog.write. The flag is read on each call, so
     * setting debug_to_file to false stops later writes at once. Because the flag starts as true,
     * messages are written by default.
     */
    public static void debug_log(String TAG, String msg) {
        if (debug_to_file) {
            DebugFileLog.write(msg);
        }
    }

    public static final int P2P_MAX_TASK_COUNT = 10;
    public static final int POINTER_ISNULL = 1;

    /**
     * Each response code must stay distinct from the others so that one int picks out exactly one
     * reply type. For example, ADDTASK_RESP is 0x203, while HELLO_RESP is 0x201.
     */
    public static final int HELLO_RESP = 0x201;
    public static final int ADDTASK_RESP = 0x203;
    public static final int QUERY_TASKINFO_RESP = 0x204;
    public static final int GETGLOBAL_PARAM_RESP = 0x20a;

    public static final int CREATE_BOOT_TASK_RESP = 0x211;
    public static final int ENUM_TASK_RESP = 0x209;
    public static final int QUERY_NAT_TYEP_RESP = 0x212;
    public static final int QUERY_DOWNLOAD_FLUX_RESP = 0x213;
    public static final int ADD_VIRTUAL_TASK_RESP = 0x216;

    public static final int QUERY_TASK_SIMPLE_INFO_RESP = 0x220;

    public static final int  ADD_HTTP_TASK_RESP = 0x21f;

    public static final int  GET_MP4_DOWNPOS_RESP = 0x21b;

    public static final int QUERY_DEBUG_MESSAGE_RESP = 0x378;

    /**
     * 定义开发包方式常量
     */
    public static final int MEDIA_STORE_TO_FILE = 0;
    /**
     * These two values are plain ints, not an enum, so callers compare them by value: 0 selects
     * the file mode and 1 the other mode.
     */
    public static final int MEDIA_STORE_TO_CATCH = 1;

    /**
     * 定义任务类型常量 0：下载、1：播放
     */
    public static final int TASK_DOWNLOAD = 0;
    public static final int TASK_PLAY = 1;

    /**
     * 定义回调通知常量
     */
    public static final int EVENTTYPEONE = 0;
    public static final int EVENTTYPETWO = 1;

    /**
     * 定义任务管理命令
     */
    public static enum ManageTaskCmdType {
        /**
         * Values carry no explicit number, so each one's ordinal follows declaration order: ENUM
         * is 0, DELETE is 5 and SET_STATE is 10. Inserting or reordering entries shifts every
         * later ordinal. REMOVE and DELETE are separate constants with separate ordinals.
         */
        ENUM, // 枚举任务列表
        BEGIN, // 开始下载
        STOP, // 停止下载
        REBUILD, // 重建
        REMOVE, // 删除
        DELETE, // 删除
        SET_INDEX, // 设置子任务优先级
        SET_GROUP, // 设置任务优先级
        SET_RATE, // 设置任务下载速度
        DECREASE_NET, // 删除网络缓存
        SET_STATE
        // 设置状态
    }

    /**
     * 定义上传下载网络类型
     */
    public static enum NetType {
        /**
         * The stored value is independent of the ordinal. ERROR has ordinal 0 but value -1, and
         * MOBILE has ordinal 2 and value 2. No constant maps to 0. The field is package-visible
         * and not final.
         */
        ERROR(-1), WIFI(1), MOBILE(2);
        int value;

        NetType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * 定义p2p底层参数
     */
    /** 全局参数设置 */
    public static enum SetGlobalParamType {
        /**
         * As with the other plain enums here, position gives the ordinal: MAX_DOWNLOAD_RATE is 0
         * and LOCAL_IP is 7.
         */
        MAX_DOWNLOAD_RATE, // 最大下载
        MAX_UPLOAD_RATE, // 最大上传
        LISTEN_PORT, // 定义监听端口
        MAX_LINKS, // 允许建立最大的TCP 联接数
        MAX_ADDLINKS, // 支持同时添加的最大TCP 联接数。
        START_CREATE_FILE, // 打开文件缓冲大小
        MAX_DOWNLOAD_TASK_COUNT, // 打开最大下载任务数
        LOCAL_IP // 平台设置本地ip地址
    }

    /** 任务状态 */
    public static enum TaskState {
        /**
         * Ordinals run from NO_USER_PAUSE at 0 to PAUSEONSPEED at 7, so COMPLETE is 1 and INIT is
         * 5. Any mapping by ordinal breaks if the order changes.
         */
        NO_USER_PAUSE, // 非用户操作暂停
        COMPLETE, // 完成
        DOWNLOADING, // 下载中
        PAUSE, // 暂停
        WAITING, // 等待
        INIT, // 刚建立
        DELETE, // 已删除
        PAUSEONSPEED; // 速度慢
    }

    /** 任务设置 */
    public static final int IDCMDHELLOUI = 0x0101;
    public static final int IDCMDBYEUI = 0x0102;

    /**
     * IDs are not in numeric order within this list. The live and virtual task commands, 0x011e
     * and 0x0121, sit apart from the movie and TV commands at 0x0103 and 0x0104.
     */
    public static final int IDCMDADDMOVIETASK = 0x0103;
    public static final int IDCMDADDTVTASK = 0x0104;
    public static final int IDCMDADDLIVETASK = 0x011e;
    public static final int IDCMDADDVIRTUALTASK = 0x0121;

    public static final int IDCMDQUERYTASKDETAILINFO = 0x0106;
    public static final int IDCMDQUERYTASKSUBFILEINFO = 0x0107;
    public static final int IDCMDQUERYTASKINFO = 0x0105;
    public static final int IDCMDQUERYPEERINFO = 0x0109;
    public static final int IDCMDQUERYTRACKER = 0x0108;
    public static final int IDCMDMANAGETASK = 0x010a;
    public static final int IDCMDGETTASKPLAYPOS = 0x010b;

    public static final int IDCMDSETGLOBEPARAM = 0x010c;
    public static final int IDCMDGETGLOBEPARAM = 0x010d;
    public static final int IDCMDGETMAC = 0x010e;
    public static final int IDCMDGETPEERID = 0x010f;

    public static final int IDCMDREPORTSTHUI = 0x0110;
    public static final int IDCMDSETTASKPLAYPOS = 0x0111;
    public static final int IDCMDMODIFYMUTITASK = 0x0112;

    public static final int IDCMDGETACTIVESUBTASK = 0x0113;
    public static final int IDCMDSETACTIVESUBTASK = 0x0114;

    public static final int IDCMDQUERYTASKSUBFILEINFOALL = 0x0115;

    public static final int IDCMDCREATEBOOTTASK = 0x0116;
    public static final int IDCMDDELETEBOOTTASK = 0x0117;
    public static final int IDCmdTaskPlayBegin = 0x0118;
    public static final int IDCMDTASKPLAYPAUSED = 0x0119;
    public static final int IDCMDTASKPLAYSTOP = 0x011a;
    public static final int IDCMDQUERYNATTYPE = 0x011b;
    public static final int IDCMDQUERYDOWNLOADFLUX = 0x011C;
    public static final int IDCMDREPORTCOMFAILED = 0x011d;
    public static final int IDCMDGETCHANNELUTC = 0x011F;
    public static final int IDCMDSETCHANNELUTC = 0x0120;

    /**
     * This is the only long constant here; the other numeric constants are int.
     */
    public static final long UPDATE_INTERVAL = 1000; /* P2P 时间确认 */
    public static final int IDCMDQUERYACTIVETASKINFO = 0x122; /* 查询当前任务 */
    public static final int IDCMDSETNETTYPE = 0x123; /* 设置网络 */

    public static final int   IDCMDADDHTTPTASK = 0x129 ; // 增加HTTP 任务
    public static final int   IDCMDGETDOWNLOADSUBPIECECOUNT = 0x124 ; // 获取文件分块数量
    public static final int   IDCMDGETMP4DECODEINFO = 0x125 ; // 获取播放前所需要的数据
    public static final int   IDCMDNOTIFYGETHTTPFILE = 0x127  ; //  局域网 把播放确认消息 发送给P2p，便于分片数据获取
    public static final int   IDCMDSETMP4DOWNLOADPOS = 0x126  ; //  局域网 下载确认位置
    /**
     * At 0x006, this value lies outside the 0x01xx range used by the command IDs above it.
     */
    public static final int   GET_HTTP_PORT = 0x006 ; // 获取HTTP 端口


}
