/* Stand-in for the QuickSDK host's error collector (not served): writes the report to the log. */
package com.quicksdk.ex;

import android.util.Log;

public class ExCollector {
    public static void reportError(Throwable throwable, ExNode node) {
        Log.e("QuickSDK", "error at " + node, throwable);
    }
}
