/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk; the served SDK needs a native library that
 * cannot load here): the outcome of a share, which IWBAPI.doResultIntent reports.
 */
package com.sina.weibo.sdk.share;

import com.sina.weibo.sdk.common.UiError;

public interface WbShareCallback {

    void onComplete();

    void onError(UiError error);

    void onCancel();
}
