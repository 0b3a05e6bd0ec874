/*
 * Holds the version string that HyPvrAPI appends to its log tag.
 */
package com.cytetor.extlib.utils;

public class Version {
	public static String VERSION = "1.5";
}
