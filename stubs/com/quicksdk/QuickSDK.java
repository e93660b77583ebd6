/* Stand-in for the QuickSDK aggregator host (not served): holds the notifiers the host sets. */
package com.quicksdk;

import com.quicksdk.entity.UserInfo;

public class QuickSDK {
    private static final QuickSDK instance = new QuickSDK();
    private LoginNotifier loginNotifier;
    private LogoutNotifier logoutNotifier;
    private LoginNotifier switchAccountNotifier;

    public interface LoginNotifier {
        void onSuccess(UserInfo userInfo);

        void onCancel();

        void onFailed(String message, String trace);
    }

    public interface LogoutNotifier {
        void onSuccess();

        void onFailed(String message, String trace);
    }

    public static QuickSDK getInstance() {
        return instance;
    }

    public LoginNotifier getLoginNotifier() {
        return loginNotifier;
    }

    public void setLoginNotifier(LoginNotifier loginNotifier) {
        this.loginNotifier = loginNotifier;
    }

    public LogoutNotifier getLogoutNotifier() {
        return logoutNotifier;
    }

    public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
        this.logoutNotifier = logoutNotifier;
    }

    public LoginNotifier getSwitchAccountNotifier() {
        return switchAccountNotifier;
    }

    public void setSwitchAccountNotifier(LoginNotifier switchAccountNotifier) {
        this.switchAccountNotifier = switchAccountNotifier;
    }
}
