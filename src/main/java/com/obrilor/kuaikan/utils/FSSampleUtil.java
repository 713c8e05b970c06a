/*
 * Declares no members.
 */
package com.obrilor.kuaikan.utils;

public class FSSampleUtil {
}
