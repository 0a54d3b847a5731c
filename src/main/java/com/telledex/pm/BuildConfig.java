package com.telledex.pm;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
