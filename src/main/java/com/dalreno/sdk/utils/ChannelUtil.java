/*
 * Reads values from the application's manifest meta-data, falling back to a default supplied by
 * the caller.
 */
package com.dalreno.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtil {
    /**
     * 渠道号，取自应用 manifest 的 meta-data "channel"，没有时为 defaultChannel
     */
    public static String getChannelId(Context context, String defaultChannel) {
        return getMetaData(context, "channel", defaultChannel);
    }

    static String getMetaData(Context context, String name, String defaultValue) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Values that are not strings, such as numbers, become text through String.valueOf, so
            // a numeric gameid comes back as a string.
            if (metaData != null && metaData.get(name) != null) {
                return String.valueOf(metaData.get(name));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached when the key is missing, the meta-data bundle is absent, or the package lookup
        // fails.
        return defaultValue;
    }
}
