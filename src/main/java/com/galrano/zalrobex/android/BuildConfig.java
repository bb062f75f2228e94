package com.galrano.zalrobex.android;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
