package com.briledex.dakewenxue.tools;

/**
 * The key and value that go with each broadcast of the action "com.briledex.dakewenxue": the sender
 * sets them, every receiver reads them.
 */
public class BroadInterface {
	private static String key = "";
	private static String value = "";

	public static void setKey(String k) {
		key = k == null ? "" : k;
	}

	public static String getKey() {
		return key;
	}

	public static void setValue(String v) {
		value = v;
	}

	public static String getValue() {
		return value;
	}
}
