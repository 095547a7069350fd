/*
 * Stand-in for the Weibo SDK (com.sina.weibo.sdk; the served SDK needs a native library that
 * cannot load here): the image part of a share.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

    private Bitmap image;

    public void setImageData(Bitmap bitmap) {
        this.image = bitmap;
    }
}
