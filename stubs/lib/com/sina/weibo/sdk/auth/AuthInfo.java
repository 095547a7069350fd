/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk; the served SDK needs a native library that
 * cannot load here): the app's registration data (app key, redirect URL, scope).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }
}
