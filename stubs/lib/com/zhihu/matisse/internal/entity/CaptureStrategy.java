/*
 * Part of the Matisse replacement (see com.zhihu.matisse.Matisse): where a photo taken from the
 * picker would be stored (public or private, FileProvider authority). The system picker offers
 * no capture, so it is accepted and kept only.
 */
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {

    public final boolean isPublic;
    public final String authority;

    public CaptureStrategy(boolean isPublic, String authority) {
        this.isPublic = isPublic;
        this.authority = authority;
    }
}
