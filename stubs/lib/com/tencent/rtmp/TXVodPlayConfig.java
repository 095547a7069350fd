/*
 * Stand-in for the Tencent cloud player SDK (com.tencent.rtmp; not rebuilt): player settings
 * (cache folder and size). The stand-in player keeps no cache, so they are only held.
 */
package com.tencent.rtmp;

public class TXVodPlayConfig {

    private String cacheFolderPath;
    private int maxCacheItems;

    public void setCacheFolderPath(String path) {
        this.cacheFolderPath = path;
    }

    public void setMaxCacheItems(int maxCacheItems) {
        this.maxCacheItems = maxCacheItems;
    }
}
