package com.briledex.dakewenxue.tools;

/** Empties one preferences file of the app. */
public class ClearData {
	public static void cleanOneSharedPreference(String name) {
		CatchExcep.getInstance().getSharedPreferences(name, 0).edit().clear().commit();
	}
}
