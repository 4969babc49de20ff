package com.welmeno.continentalpunt;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
