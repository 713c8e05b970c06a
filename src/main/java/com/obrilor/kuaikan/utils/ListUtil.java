/*
 * Appends the second list's elements in order to the end of the first list, in place, and returns
 * the first list. If either list is null, or the second is empty, the first list is returned
 * unchanged.
 */
package com.obrilor.kuaikan.utils;

import java.util.List;

/**
 * 数据列表合并
 *
 */
public class ListUtil {
	
	public static <E> List<E> addList(List<E> appList, List<E> pcList) {
		
		if (appList == null || pcList == null || pcList.size() <= 0) {
			return appList;
		}

		int size = pcList.size();
		for (int i=0; i<size; i++) {
			appList.add(pcList.get(i));
		}

		return appList;
	}
}
