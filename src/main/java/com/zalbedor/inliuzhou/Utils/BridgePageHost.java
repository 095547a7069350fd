package com.zalbedor.inliuzhou.Utils;

import android.net.Uri;

/**
 * 作用：网页调用客户端（JSInterface）的来源判断。
 * The bridge serves the pages on the host of a page that the screen itself loaded. A page that a
 * link or a script leads to another host is foreign: it reads no user info, opens no screen and
 * offers no update. The WebViewClient reports each link the page follows (linked) and each page
 * that starts (started); a start that no link announced is the screen's own load or a step back.
 */
public class BridgePageHost {

    private volatile String mLinkedUrl;
    private volatile String mOwnHost;
    private volatile boolean mForeign = false;

    public void linked(String url) {
        mLinkedUrl = url;
    }

    public void started(String url) {
        String host = url == null ? null : Uri.parse(url).getHost();
        if (url == null || !url.equals(mLinkedUrl)) {
            mOwnHost = host;
        }
        mLinkedUrl = null;
        mForeign = host == null ? mOwnHost != null : !host.equalsIgnoreCase(mOwnHost);
    }

    public boolean isForeign() {
        return mForeign;
    }
}
