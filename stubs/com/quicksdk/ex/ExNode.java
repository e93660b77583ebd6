/* Stand-in for the QuickSDK host's error-report nodes (not served). */
package com.quicksdk.ex;

public enum ExNode {
    LOGIN, LOGOUT
}
