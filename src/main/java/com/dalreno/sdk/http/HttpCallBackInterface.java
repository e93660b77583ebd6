/*
 * Callback for a raw HTTP response string or a failure code.
 */
package com.dalreno.sdk.http;

public interface HttpCallBackInterface {
    void onSuccess(String result);

    void onFailure(String errorID);
}
