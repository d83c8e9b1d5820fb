/*
 * Loads the jni_agoldlaser native library the first time the class is used, and offers two static
 * wrappers that log a message and then call the native openLaser or closeLaser.
 */
package com.zalmetia.agold.agoldscanning;

import android.util.Log;

public class AgoldNative {
    private static final String TAG = "AgoldNative";

    static {
        System.loadLibrary("jni_agoldlaser");
    }

    public static void LaserOpen() {
        Log.d(TAG, "LaserOpen...");
        openLaser();
    }

    public static void LaserClose() {
        Log.d(TAG, "LaserClose...");
        closeLaser();
    }

    /**
     * JNI函数方法
     */
    private static native int openLaser();

    private static native void closeLaser();

    private static native int Calibration();

    private static native int GetValue();
}
