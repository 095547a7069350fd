/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk; the served SDK needs a native library that
 * cannot load here): the text part of a share.
 */
package com.sina.weibo.sdk.api;

public class TextObject {

    public String text;
}
