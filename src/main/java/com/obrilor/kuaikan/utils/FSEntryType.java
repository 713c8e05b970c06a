/*
 * Fixed set of entry-type tags; declaration order sets each constant's ordinal().
 */
package com.obrilor.kuaikan.utils;

public enum FSEntryType {
	normal, history, favority, qrcodeScan, push, baidu, wandoujia,shortcut,search,web,other
}
