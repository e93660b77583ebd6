/*
 * Shows a server error message to the user as a short toast on the given activity.
 */
package com.dalreno.sdk;

import android.app.Activity;
import android.widget.Toast;

public class ErrorUtils {
    /**
     * 显示服务器返回的错误信息
     */
    public static void Error(Activity activity, String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }
}
