/*
 * Callback that reports a click by an int id.
 */
package com.dalreno.sdk.coupon;

public interface ClickCallBack {
    void onClick(int id);
}
