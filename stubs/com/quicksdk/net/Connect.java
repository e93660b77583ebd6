/* Stand-in for the QuickSDK host's login check with its own server (not served): a user with a
   uid and a token is taken as logged in and handed to the notifier. */
package com.quicksdk.net;

import android.app.Activity;
import android.text.TextUtils;

import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

public class Connect {
    private static final Connect instance = new Connect();

    public static Connect getInstance() {
        return instance;
    }

    public void login(Activity activity, UserInfo userInfo, QuickSDK.LoginNotifier notifier) {
        if (notifier == null) {
            return;
        }
        if (TextUtils.isEmpty(userInfo.getUID()) || TextUtils.isEmpty(userInfo.getToken())) {
            notifier.onFailed("uid or token is empty", "");
        } else {
            notifier.onSuccess(userInfo);
        }
    }
}
