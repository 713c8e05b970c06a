package com.obrilor.video.mobile.p2p;

/**
 * Detailed info of one kernel task, delivered by the native library in the task-info answer.
 * Nothing in Java reads its contents yet.
 */
public class P2PTaskInfo {
}
