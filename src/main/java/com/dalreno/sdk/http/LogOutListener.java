/*
 * Callback that receives the logout result string.
 */
package com.dalreno.sdk.http;

public interface LogOutListener {
    void LogOut(String result);
}
