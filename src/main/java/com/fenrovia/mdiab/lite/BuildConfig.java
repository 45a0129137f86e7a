package com.fenrovia.mdiab.lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
