/*
 * Collects timing and state for one playback session and sends it as FSReporter events: first
 * buffer, drag buffer, stalls, played time, play failure and play start. A session begins with
 * initForEveryPlay, which closes any session still open, resets the counters and enables
 * reporting. videoUrlBack, adFinish, setPrepareState, the stall and drag methods, and
 * onPause/onResume then update the fields. exit, playCompletion, switchDefinition or the next
 * initForEveryPlay end the session, and every send is dropped while isNeed2Report is false. All
 * public methods except playReport are synchronized on the instance, so the private helpers they
 * call run under that lock.
 */
package com.obrilor.kuaikan.play;

import android.text.TextUtils;

import com.obrilor.http.FSHttpParams;
import com.obrilor.video.report.FSReporter;

public class PlayReportKeeper
{

    /**
     * Position passed to startDrag; 0 means no drag is in progress.
     */
    private int beforeDrag;

    /**
     * Wall-clock ms when the drag began; 0 when there is none.
     */
    private long dragStart;

    /**
     * Target position from setDragTarget, stored as a long.
     */
    private long dragEnd;

    // 开始缓存，0未开始,非0，缓存开始时间
    private long stuckStartTime;

    // 缓存位置
    private int stkpos;

    private int startPlayPos = 0;

    private int stuckCount = 0;

    /**
     * Sum of stall durations in ms for this session.
     */
    private int stuckTotalTime;

    /**
     * Foreground milliseconds accumulated by onPause and reported as vtm.
     */
    private long remainTime;

    /**
     * Wall-clock ms of the last onResume or reset; 0 while paused.
     */
    private long foreground;

    /**
     * Point from which the first-buffer time btm is measured; set by adFinish or switchDefinition,
     * otherwise equal to the reset time.
     */
    private long adFinishTime;

    /**
     * Stamped at reset; first-buffer reports send the ms elapsed since it as rtm.
     */
    private long requestTime;

    private String infoHash;

    /**
     * "1" for an automatic continuation, "0" for a start by the user.
     */
    private String continuous;

    /**
     * "1" for media and "2" otherwise, set by videoUrlBack.
     */
    private String vt;

    private String mid;

    private String eid;

    private String vid;

    /**
     * Master switch; every send helper and playReport return without sending while it is false.
     */
    private boolean isNeed2Report;

    /**
     * Set by errorSendReport so that finishPlaying sends nothing more for the session.
     */
    private boolean isError;

    /**
     * Becomes true once per session in setPrepareState, and decides which error or finish report
     * is sent.
     */
    private boolean isPrepared;

    private boolean isPlayUrlKnown;

    private boolean isAdFinish;

    public PlayReportKeeper()
    {
        continuous = "1";
        isNeed2Report = false;
        isError = false;
        isPrepared = false;
        isPlayUrlKnown = false;
        isAdFinish = false;
        foreground = 0;
        stuckStartTime = 0;

        // resetMember sets these defaults again and also stamps requestTime and foreground with
        // the current time.
        resetMember();
    }

    /**
     * 播放停止,播放完成
     * 
     * @param epos
     *            播放完成
     * @param ptype
     *            点播类型 0回放，1直播
     */
    public synchronized void playCompletion(int epos, String ptype)
    {
        // Adds the foreground span since the last onResume, or since resetMember, unless paused.
        onPause();
        // remainTime sent as vtm already includes the span that onPause has just closed.
        sendPlayedTime(infoHash, startPlayPos + "", epos + "", remainTime
                + "", stuckCount + "", stuckTotalTime + "", ptype, vt, "2",
                mid, eid, vid);
        // Stops further reports, so a later exit or initForEveryPlay does not send played time a
        // second time.
        isNeed2Report = false;
    }

    public synchronized void onResume()
    {
        // Starts a foreground span; the next onPause adds its length to remainTime.
        foreground = System.currentTimeMillis();
    }

    public synchronized void onPause()
    {
        // Adds the span since the last onResume; a second pause without a resume adds nothing.
        if (0 != foreground)
        {
            // Example: resumed at 10000 and paused at 25000 adds 15000 ms; a second pause without
            // a resume adds nothing.
            remainTime += System.currentTimeMillis() - foreground;
            foreground = 0;
        }
    }

    /**
     * 拖动外界调用startDrag，setDragTarget后拖动完成拖动外界调用endDrag
     * 
     * @param before
     *            拖动前位置
     */
    public synchronized void startDrag(int before)
    {
        beforeDrag = before;
        dragStart = System.currentTimeMillis();
    }

    /**
     * 保存拖动位置
     * 
     * @param to
     *            拖动到位置
     */
    public synchronized void setDragTarget(int to)
    {
        dragEnd = to;
    }

    /**
     * 拖动动作完成
     * 
     * @param dpos
     *            拖动的位置
     * @param ptype
     *            点播类型 0回放，1直播
     */
    public synchronized void endDrag(int dpos, String ptype)
    {

        // Reports only when startDrag recorded a nonzero position and time, and sends the ms since
        // startDrag as the buffer time. Clearing the fields afterwards makes a repeated endDrag,
        // such as the one in finishPlaying, send nothing.
        if (0 != beforeDrag && 0 != dragStart)
        {
            sendDragBuffer(infoHash, dpos + "", "0", beforeDrag + "",
                    dragEnd + "", (System.currentTimeMillis() - dragStart) + "",
                    ptype);

            beforeDrag = 0;
            dragStart = 0;
            dragEnd = 0;
        }

    }

    /**
     * 开始卡顿
     * 
     * @param pos
     */
    public synchronized void startStuck(int pos)
    {
        // While a stall is open, further starts are ignored, so stuckCount counts each stall once.
        if (0 == stuckStartTime)
        {
            stkpos = pos;
            stuckCount++;
            stuckStartTime = System.currentTimeMillis();
        }
    }

    /**
     * 卡顿结束
     * 
     * @param epos
     *            结束卡顿的位置
     * @param pType
     *            卡顿类型 通常同卡顿开始的类型一致
     */
    public synchronized void endStuck(int epos, String pType)
    {
        // Without an open stall this sends nothing; closing the stall lets the next startStuck
        // open a new one.
        if (0 != stuckStartTime)
        {
            // Example: started at 2000 and ended at 5000 gives 3000 ms, which is added to
            // stuckTotalTime and sent as stktm.
            long btm = System.currentTimeMillis() - stuckStartTime;
            stuckTotalTime += btm;

            sendStuck(infoHash, epos + "", stkpos + "", btm + "", pType, null,
                    null);
            stuckStartTime = 0;
        }
    }

    /**
     * 初始化上报，设置上报相关的默认值，连播通过设置continuous为1，否则为0
     * 
     * @param needReport
     * @param isAuto
     */
    public synchronized void initForEveryPlay(boolean needReport,
            boolean isAuto, int endPos, String ptype)
    {
        // An earlier session that is still reporting is closed with the given end position before
        // the reset.
        if (isNeed2Report)
        {
            finishPlaying(endPos, ptype);
        }

        // With needReport false, reporting is switched off and the old fields stay as they are
        // until the next reset.
        if (!needReport)
        {
            isNeed2Report = false;
            return;
        }
        // resetMember sets continuous to "1", which is then overwritten from isAuto.
        resetMember();

        isNeed2Report = needReport;
        if (isAuto)
        {
            continuous = "1";
        }
        else
        {
            continuous = "0";
        }
    }

    public synchronized void switchDefinition(int endPos, String ptype)
    {
        // Closes the current definition's session, then starts a new one that keeps the continuous
        // value.
        finishPlaying(endPos, ptype);
        String temp = continuous;

        resetMember();

        // Reporting is enabled regardless of the earlier session's setting.
        isNeed2Report = true;
        continuous = temp;

        // Marking the ad as finished now makes a later adFinish do nothing and measures btm from
        // the switch.
        isAdFinish = true;
        adFinishTime = System.currentTimeMillis();
    }

    public synchronized void videoUrlBack(String ih, String mid, String eid,
            String vid, boolean isMedia)
    {
        // Knowing the stream changes errorSendReport from code -100 to -1 or a play failure.
        isPlayUrlKnown = true;
        this.infoHash = ih;
        this.mid = mid;
        this.eid = eid;
        this.vid = vid;
        if (isMedia)
        {
            vt = "1";
        }
        else
        {
            vt = "2";
        }
    }

    public synchronized void adFinish()
    {
        // Only the first call per session stamps adFinishTime.
        if (!isAdFinish)
        {
            isAdFinish = true;
            adFinishTime = System.currentTimeMillis();
        }
    }

    /**
     * 准备完成
     * 
     * @param startPos
     *            播放位置
     * @param ptype
     *            播放类型
     */
    public synchronized void setPrepareState(int startPos, String ptype)
    {
        // Only the first prepare per session is reported.
        if (!isPrepared)
        {
            isPrepared = true;
            startPlayPos = startPos;

            // Example: reset at 1000, ad finished at 4000 and prepared at 5500 gives btm 1500 and
            // rtm 4500, sent with ok "0".
            String btm = (System.currentTimeMillis() - adFinishTime) + "";
            String rtm = (System.currentTimeMillis() - requestTime) + "";

            sendFBuffer(infoHash, "0", startPos + "", btm, ptype, rtm, vt,
                    continuous, mid, eid, vid);
        }
    }

    /**
     * 发生错误
     * 
     * @param epos
     *            当前错误的播放位置
     * @param historyPos
     *            历史播放位置
     * @param ptype
     *            播放类型
     */
    public synchronized void errorSendReport(int epos, int historyPos,
            String ptype)
    {
        // Marks the session as failed so that finishPlaying skips its reports.
        isError = true;

        String btm = (System.currentTimeMillis() - adFinishTime) + "";
        String rtm = (System.currentTimeMillis() - requestTime) + "";
        // Error code by stage: -100 before videoUrlBack, -1 with historyPos after it but before
        // prepare, and a play failure with -5 once playing.
        if (!isPlayUrlKnown)
        {
            sendFBuffer(infoHash, "-100", "0", btm, ptype, rtm, vt, continuous,
                    mid, eid, vid);
        }
        else
        {
            if (!isPrepared)
            {
                sendFBuffer(infoHash, "-1", historyPos + "", btm, ptype, rtm,
                        vt, continuous, mid, eid, vid);
            }
            else
            {

                sendPlayFailed(infoHash, epos + "", "-5", ptype, "2");
            }
        }
    }

    public synchronized void exit(int endPos, String ptype)
    {
        finishPlaying(endPos, ptype);
    }

    /**
     * 该函数用来回收卡顿，拖动和退出结束后上报情况
     */
    private void finishPlaying(int epos, String ptype)
    {
        // Nothing is sent after an error or while reporting is off.
        if (isNeed2Report && !isError)
        {
            if (!isPrepared)
            {
                // Ending before prepare is reported as a first buffer with ok -3 and a zero
                // position and buffer time.
                sendFBuffer(infoHash, "-3", "0", "0", ptype, (System.currentTimeMillis() - requestTime)
                        + "", vt, continuous, mid, eid, vid);
            }
            else
            {
                // Closes the current foreground span so that vtm includes it, then flushes any
                // open stall and drag with position -1.
                onPause();
                sendPlayedTime(infoHash, startPlayPos + "", epos + "", remainTime
                        + "", stuckCount + "", stuckTotalTime + "", ptype, vt, "2",
                        mid, eid, vid);

                endStuck(-1, ptype);
                endDrag(-1, ptype);
            }
        }
    }

    /**
     * 恢复默认值
     */
    private void resetMember()
    {
        continuous = "1";
        isPlayUrlKnown = false;
        isNeed2Report = false;
        isPrepared = false;
        isError = false;
        // requestTime, adFinishTime and foreground start from one timestamp, so with no ad btm and
        // rtm are measured from the same moment and foreground time counts from the reset.
        requestTime = System.currentTimeMillis();
        adFinishTime = requestTime;
        isAdFinish = false;
        foreground = requestTime;
        foreground = requestTime;
        remainTime = 0;
        stuckStartTime = 0;
        startPlayPos = 0;
        stuckCount = 0;
        stuckTotalTime = 0;
        stuckStartTime = 0;
        infoHash = null;
        beforeDrag = 0;
        mid = null;
        eid = null;
        vid = null;
    }

    /**
     * 播放起来的缓冲时间
     * 
     * @param ih
     *            默认是-1
     * @param ok
     *            默认是0
     * @param bpos
     *            默认是0 缓冲开始播放的播放位置具体值
     * @param btm
     *            缓冲时间
     * @param ptype
     *            px
     * @param rtm
     *            请求时间
     * @param vt
     *            1是电影，2是短视频（可以看成vt只取2）
     * @param continuous
     *            0非连播，1是连播
     * @param mid
     *            电影id
     * @param eid
     *            电影正片视频id，
     */
    private void sendFBuffer(String ih, String ok, String bpos, String btm,
            String ptype, String rtm, String vt, String continuous,
            String mid, String eid, String vid)
    {
        // Sends vid when present, otherwise mid and eid; stype is always sent as "2".
        if (isNeed2Report)
        {
            // 电影则vid为空，短视频则mid eid为空
            FSHttpParams fsparam = new FSHttpParams();
            fsparam.put("ih", ih).put("ok", ok).put("bpos", bpos)
                    .put("btm", btm).put("ptype", ptype).put("rtm", rtm)
                    .put("vt", vt).put("stype", "2");
            if (TextUtils.isEmpty(vid))
            {
                fsparam.put("mid", mid);
                fsparam.put("eid", eid);
            }
            else
            {
                fsparam.put("vid", vid);
            }

            FSReporter.getInstance().report(FSReporter.Type.FBUFFER, fsparam);
        }
    }

    /**
     * 拖动缓冲相关数据上报
     * 
     * @param ih默认是-1
     * @param ok默认是0
     * @param dpos拖动的时间位置
     * @param spos默认是0
     * @param bpos
     *            缓冲开始播放的播放位置
     * @param btm
     *            缓冲的时间
     * @param ptype
     *            px
     */
    private void sendDragBuffer(String ih, String ok, String dpos, String spos,
            String bpos, String btm, String ptype)
    {
        if (isNeed2Report)
        {
            FSHttpParams fsparam = new FSHttpParams();
            fsparam.put("ih", ih).put("ok", ok).put("spos", spos + "")
                    .put("bpos", bpos + "").put("btm", btm).put("ptype", ptype);

            FSReporter.getInstance().report(FSReporter.Type.DBUFFER, fsparam);
        }
    }

    /**
     * 大卡顿相关数据上报
     * 
     * @param ih
     * @param ok
     *            卡顿类型
     * @param stkpos
     *            发生卡顿的播放位置
     * @param stktm
     *            卡顿时间
     * @param ptype
     *            px
     * @param stype
     *            默认是2
     * @param stkres
     *            默认是0
     */
    private void sendStuck(String ih, String ok, String stkpos, String stktm,
            String ptype, String stype, String stkres)
    {
        if (isNeed2Report)
        {
            FSHttpParams fsparam = new FSHttpParams();
            // stype and stkres are sent as the fixed values "2" and "0", whatever the arguments
            // are.
            fsparam.put("ih", ih).put("ok", ok).put("stkpos", stkpos)
                    .put("stktm", stktm).put("ptype", ptype).put("stype", "2")
                    .put("stkres", "0");

            FSReporter.getInstance().report(FSReporter.Type.STUCK, fsparam);
        }
    }

    /**
     * 播放的时间数据上报
     * 
     * @param ih
     * @param spos
     *            默认是0
     * @param epos
     *            所点击时间地方
     * @param vtm
     *            退到后台的RemainTime
     * @param pn
     *            大卡顿的次数
     * @param tu
     *            大卡顿的总时间
     * @param ptype
     *            px
     * @param vt
     *            1是电影，2是短视频（可以看成vt只取2）
     * @param stype
     *            默认是2
     * @param mid
     *            电影id
     * @param eid
     *            电影正片视频id，
     */
    private void sendPlayedTime(String ih, String spos, String epos,
            String vtm, String pn, String tu, String ptype, String vt,
            String stype, String mid, String eid, String vid)
    {
        if (isNeed2Report)
        {
            FSHttpParams fsparam = new FSHttpParams();
            fsparam.put("ih", ih).put("spos", spos).put("epos", epos)
                    .put("vtm", vtm).put("pn", pn).put("tu", tu)
                    .put("ptype", ptype).put("vt", vt).put("stype", "2");
            if (TextUtils.isEmpty(vid))
            {
                fsparam.put("mid", mid);
                fsparam.put("eid", eid);
            }
            else
            {
                fsparam.put("vid", vid);
            }

            FSReporter.getInstance().report(FSReporter.Type.PLAYTM, fsparam);
        }
    }

    /**
     * 播放器在播放过程中出现异常
     * 
     * @param ih
     * @param pos
     *            播放时间点
     * @param err
     *            默认为-5
     * @param ptype
     *            点播类型
     * @param stype
     *            默认是2
     */
    private void sendPlayFailed(String ih, String pos, String err, String ptype,
            String stype)
    {
        if (isNeed2Report)
        {
            FSHttpParams fsparam = new FSHttpParams();
            // err is sent as the fixed value "-5", whatever the argument is.
            fsparam.put("ih", ih).put("pos", pos).put("err", "-5")
                    .put("ptype", ptype).put("stype", "2");
            FSReporter.getInstance().report(FSReporter.Type.PLAYFAILED, fsparam);
        }

    }
    
    /**
     * play event report
     * 
     * @param isMedia
     *            true: 专辑 false: 短视频
     * @param mid
     *            媒体id
     * @param eid
     *            视频id
     * @param vid
     *            媒体id
     * @param isAuto
     *            是否自动连播 true：是 false 否
     */
    public void playReport(boolean isMedia, String mid, String eid, String vid,
            boolean isAuto)
    {
        // Sends only while a session is reporting. Media plays send mid, eid and vt "1", others
        // send vid and vt "2"; action is "lian" for automatic starts and "click" for starts by the
        // user.
        if (isNeed2Report)
        {
            FSHttpParams fsParam = new FSHttpParams();

            if (isMedia)
            {
                fsParam.put("mid", mid).put("eid", eid).put("vt", "1");
            }
            else
            {
                fsParam.put("vid", vid).put("vt", "2");
            }

            if (isAuto)
            {
                fsParam.put("action", "lian");
            }
            else
            {
                fsParam.put("action", "click");
            }
            FSReporter.getInstance().report(FSReporter.Type.PLAY, fsParam);
        }
    }

}
