package com.soldenor.jwdg;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
