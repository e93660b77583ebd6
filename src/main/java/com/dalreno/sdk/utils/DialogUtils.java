/*
 * Puts a view into a dialog without a title bar, and can also stretch the dialog's window to full
 * width.
 */
package com.dalreno.sdk.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class DialogUtils {
    public static Dialog build(Activity activity, View view, boolean cancelable) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // When cancelable is false, the back key does not dismiss the dialog.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    /**
     * 宽度铺满
     */
    public static Dialog buildMatch(Activity activity, View view, boolean cancelable) {
        Dialog dialog = build(activity, view, cancelable);
        // Only the width is forced; the height still follows the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }
}
