package com.briledex.dakewenxue;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
