/*
 * Receives the login outcome: user details and the server's signature, or an error code.
 */
package com.dalreno.sdk.http;

public interface LoginListener {
    void LoginSuccess(String result, String userID, String username, String logintime, String sign);

    void LoginFailure(String errorID);
}
