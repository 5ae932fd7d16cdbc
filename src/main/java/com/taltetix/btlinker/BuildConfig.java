package com.taltetix.btlinker;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
