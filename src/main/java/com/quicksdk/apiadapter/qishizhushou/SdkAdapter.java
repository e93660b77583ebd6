/*
 * Logs a throwable's full stack trace as an error under the adapter tag.
 */
package com.quicksdk.apiadapter.qishizhushou;

import android.util.Log;

public class SdkAdapter {
    public static void printThrowableInfo(Throwable throwable) {
        Log.e(ActivityAdapter.tag, Log.getStackTraceString(throwable));
    }
}
