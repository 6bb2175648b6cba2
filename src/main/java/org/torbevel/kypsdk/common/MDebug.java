/*
 * Writes tagged logcat messages at each level, each prefixed by the calling file and method; every
 * level except absolute_ is silent when mIsDebug is false.
 */
package org.torbevel.kypsdk.common;

import android.util.Log;

public class MDebug {
    public static boolean mIsDebug = true;
    public final static String TAG_ = "kyp_";
    public final static String DECO_ = " =====> ";
    public final static int ERROR_ = -1;

    // Print error
    public final static void e_(String _msg) {
        if (mIsDebug) {
            Log.e(TAG_, mCreateMsg(_msg));
        }
    }

    // Print warning
    public final static void w_(String _msg) {
        if (mIsDebug) {
            Log.w(TAG_, mCreateMsg(_msg));
        }
    }

    // Print info
    public final static void i_(String _msg) {
        if (mIsDebug) {
            Log.i(TAG_, mCreateMsg(_msg));
        }
    }

    // Print debug
    public final static void d_(String _msg) {
        if (mIsDebug) {
            Log.d(TAG_, mCreateMsg(_msg));
        }
    }

    // Print verbose
    public final static void v_(String _msg) {
        if (mIsDebug) {
            Log.v(TAG_, mCreateMsg(_msg));
        }
    }

    // Print debug even when debugging is switched off
    public final static void absolute_(String _msg) {
        Log.d(TAG_, mCreateMsg(_msg));
    }

    /**
     * Builds "[File] =====> method : msg"; for example e_("start") called from onCreate in
     * Main.java gives "[Main] =====> onCreate : start".
     */
    public static String mCreateMsg(String _msg) {
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        // Frame of the code that called the logging method
        StackTraceElement ste = elements[4];
        StringBuilder sb = new StringBuilder();
        sb.append("[")
                .append(ste.getFileName().replace(".java", "]"))
                .append(DECO_)
                .append(ste.getMethodName())
                .append(" : ")
                .append(_msg);
        return sb.toString();
    }
}
