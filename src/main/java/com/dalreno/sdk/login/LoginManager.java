/*
 * Holds the current user in one shared instance; the value is null until a login succeeds, and
 * payment and timer code read it from here.
 */
package com.dalreno.sdk.login;

import com.dalreno.sdk.UserInfo;

/**
 * 当前登录的用户：登录时设置，登出时清除
 */
public class LoginManager {
    private static final LoginManager manager = new LoginManager();
    private UserInfo userInfo;

    public static LoginManager getInstance() {
        return manager;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
