/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk; the served SDK needs a native library that
 * cannot load here): the web-page card of a share.
 */
package com.sina.weibo.sdk.api;

public class WebpageObject {

    public String identify;
    public String title;
    public String description;
    public byte[] thumbData;
    public String actionUrl;
    public String defaultText;
}
