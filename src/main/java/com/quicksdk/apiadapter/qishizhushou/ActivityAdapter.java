/*
 * Hooks the creation of the game activity to start the SDK and send its login result to
 * UserAdapter's success or failure handler.
 */
package com.quicksdk.apiadapter.qishizhushou;

import android.app.Activity;

import com.dalreno.sdk.VqsManager;
import com.dalreno.sdk.http.LoginListener;

/**
 * 游戏 Activity 的生命周期钩子：把 VqsManager 的登录结果交给 UserAdapter
 */
public class ActivityAdapter {
    /**
     * Log tag shared by the adapter classes.
     */
    public static final String tag = "qishizhushou";

    public static void onCreate(final Activity activity) {
        VqsManager.getInstance().init(activity, new LoginListener() {
            @Override
            public void LoginSuccess(String result, String userID, String username, String logintime, String sign) {
                // Only the id, name and sign are passed on; the raw result and login time are
                // dropped.
                UserAdapter.getInstance().loginSuccessed(activity, userID, username, sign);
            }

            @Override
            public void LoginFailure(String errorID) {
                UserAdapter.getInstance().loginFailed(errorID);
            }
        }, null);
    }
}
