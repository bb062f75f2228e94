/*
 * Collects shared constants and process-wide mutable settings: graph range codes, date format
 * patterns, a shared typeface, the storage directory path, and device and app fields. Most date
 * patterns and the directory name come from string resources through MyApplication when the class
 * is first initialized.
 */
package com.galrano.zalrobex.android;

import android.graphics.Typeface;

import org.MyApplication;

public class ConstantVariables {

    public static final int WEEK_GRAPH = 0;
    public static final int MONTH_GRAPH = 1;
    public static final int THREE_MONTH_GRAPH = 2;
    public static final int SYNC_SCHEDULER_TIME_DELAY = 10;

    /**
     * Resource-based patterns are read once during static initialization, so MyApplication must
     * already supply strings when this class is first used. Later resource changes are not picked
     * up.
     */
    public static String DATE_IN_GMT_FORMAT = MyApplication.getStr(R.string.cv_yyyymmddhhmmss);
    public static String DATE_IN_DOT_FORMAT_DD_MM_YYYY = MyApplication.getStr(R.string.cv_ddmmyyyy);
    public static String DATE_IN_DOT_FORMAT_DD_MM_YYYY_WITH_TIME = MyApplication.getStr(R.string.cv_ddmmyyyyhhmm);
    public static String DATE_IN_DASH_FORMAT_YYYY_MM_DD = MyApplication.getStr(R.string.cv_yyyymmdd);
    public static String DATE_IN_DOT_FORMAT_D_M = MyApplication.getStr(R.string.cv_dm);
    public static String DATE_IN_DOT_FORMAT_D_M_YYYY = MyApplication.getStr(R.string.cv_dmyyyy);
    public static String DATE_IN_DOT_FORMAT_DD_MM = MyApplication.getStr(R.string.cv_ddmm);
    /**
     * These patterns are fixed in code rather than read from resources.
     */
    public static String DATE_IN_FULL_DAY = "EEE | MMM d, yyyy";
    public static String DATE_IN_FULL_WEEK = "MMM d";
    public static String SDCARD_DIR = MyApplication.getStr(R.string.dir_name);
    /**
     * Prefixes the resource directory name with a slash, so a name "abc" gives "/abc".
     */
    public static String SDCARD_PATH = "/"+SDCARD_DIR;

    public static String DATE_IN_GMT_FORMAT_TZ = "yyyy-MM-dd'T'HH:mm:ssZ";
    public static String DATE_HH_MM=MyApplication.getStr(R.string.cv_hhmm);
    public static String DATE_MMM_DD_YYYY=MyApplication.getStr(R.string.cv_mmmddyyyy);
    public static String DATE_MMM_DD_YYYY_WITH_TIME = MyApplication.getStr(R.string.cv_mmmddyyyyhhmm);
    public static String DATE_EEE_MMM_D = MyApplication.getStr(R.string.cv_eeemmmd);
    public static String DATE_EEE_MMM_D_YYYY = MyApplication.getStr(R.string.cv_eeemmmdyyyy);
    public static String DATE_M_D_YYYY = MyApplication.getStr(R.string.cv_mdyyyy);
    
    /**
     * Stays null until setTypeface runs, and then holds the platform default typeface. The screens
     * pass it to their views.
     */
    public static Typeface tf;
    public static void setTypeface(){
        tf=Typeface.DEFAULT;
    }

    /**
     * Read from the application context during static initialization.
     */
    public static String PACKAGE_NAME = MyApplication.getContext().getPackageName();
    public static String STORED_MEASURE_TYPE = MyApplication.getStr(R.string.weight_kg);

    /**
     * These start empty, and nothing in this class assigns them.
     */
    public static String OS_RELEASE_CODE = ""; 
    public static String DEVICE_NAME = ""; 
    public static String DEVICE_MANUFACTURER = "";
    public static String TIME_ZONE = ""; 
    public static String APPNAME = ""; 
    public static String APPVER = ""; 
}
