/*
 * Supplies the game id from manifest meta-data and the device's Android ID, which is used as the
 * login identity.
 */
package com.dalreno.sdk.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtils {
    /**
     * 游戏id，取自应用 manifest 的 meta-data "gameid"
     */
    public static String gameid;

    public static void init(Context context) {
        // Must run before login or payment; until then gameid is null and is sent as an empty
        // field.
        gameid = ChannelUtil.getMetaData(context, "gameid", null);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
