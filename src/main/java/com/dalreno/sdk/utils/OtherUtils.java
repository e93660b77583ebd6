/*
 * Small helpers for empty checks, view identity, date formatting and showing a web page in a
 * dialog.
 */
package com.dalreno.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class OtherUtils {
    /**
     * null 或空文本
     */
    public static boolean isEmpty(Object object) {
        // An object that is not text counts as empty only when it is null.
        return object == null || (object instanceof CharSequence && ((CharSequence) object).length() == 0);
    }

    public static boolean isclicked(View v, View view) {
        // Compares references, not equality.
        return v == view;
    }

    /**
     * 毫秒时间戳转日期
     */
    public static String stampToDate(String millis) {
        // Non-numeric text throws NumberFormatException; the day is taken in the device's default
        // time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(millis)));
    }

    /**
     * 以标题显示网页
     */
    public static void startWeb(Activity activity, String url, String title) {
        WebView webView = new WebView(activity);
        webView.loadUrl(url);
        // The close button has no listener, so pressing it only dismisses the dialog.
        new AlertDialog.Builder(activity).setTitle(title).setView(webView).setPositiveButton("关闭", null).show();
    }
}
