/*
 * Finds resources and views by name at runtime in the application's own package.
 */
package com.dalreno.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * 按名称查找资源与控件
 */
public class ViewUtils {
    public static int getIdByName(Context context, String type, String name) {
        // getIdentifier returns 0 when no resource matches the name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getLayout(Activity activity, String name) {
        return getIdByName(activity, "layout", name);
    }

    /**
     * The result type comes from the assignment, so a view of the wrong type fails with
     * ClassCastException at the caller.
     */
    public static <T extends View> T find(Activity activity, String type, String name) {
        return activity.findViewById(getIdByName(activity, type, name));
    }

    public static <T extends View> T find(View view, String type, String name) {
        return view.findViewById(getIdByName(view.getContext(), type, name));
    }
}
