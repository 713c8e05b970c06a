/*
 * Declares an empty public class with no fields, methods or constructors.
 */
package com.obrilor.kuaikan.config;

public class FSGlobalConfig {
}
