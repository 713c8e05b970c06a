package com.obrilor.video.mobile.p2p;

/**
 * One entry of the native library's task enumeration. Nothing in Java reads its contents yet.
 */
public class P2PTaskEnumInfo {
}
