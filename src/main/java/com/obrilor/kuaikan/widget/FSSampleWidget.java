/*
 * Declares an empty class with no fields or methods.
 */
package com.obrilor.kuaikan.widget;

public class FSSampleWidget {
}
