package com.briledex.dakewenxue.tools;

import com.briledex.dakewenxue.Allactivity;

/** Base of the screens that register a receiver for the app's broadcast. */
public class BroadCasts extends Allactivity {
}
