/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk; the served SDK needs a native library that
 * cannot load here). createWBAPI returns an IWBAPI that answers as when the Weibo app is absent:
 * registerApp only keeps the registration, isWBAppInstalled() is false, shareMessage starts
 * nothing (there is no Weibo app to hand the message to), and doResultIntent reports nothing,
 * since no share was ever handed over.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;

public final class WBAPIFactory {

    private WBAPIFactory() {
    }

    public static IWBAPI createWBAPI(Context context) {
        return new IWBAPI() {
            private AuthInfo authInfo;

            @Override
            public void registerApp(Context ctx, AuthInfo info) {
                authInfo = info;
            }

            @Override
            public boolean isWBAppInstalled() {
                return false;
            }

            // clientOnly is ignored; when it is false, the SDK shares through a web page without
            // the Weibo app, but this stub does nothing.
            @Override
            public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
            }

            @Override
            public void doResultIntent(Intent data, WbShareCallback callback) {
            }
        };
    }
}
