package com.talterel.greekandroidapps;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
