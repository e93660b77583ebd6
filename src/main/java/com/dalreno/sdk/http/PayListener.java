/*
 * Receives the outcome of a payment as success, failure or cancellation.
 */
package com.dalreno.sdk.http;

public interface PayListener {
    void PaySuccess(String result);

    void PayFailure(String errorID);

    void PayCancel(String errorID);
}
