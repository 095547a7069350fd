/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation; not rebuilt): how often
 * and how much to locate. Request level 4 (POI) asks for the places around the fix.
 */
package com.tencent.map.geolocation;

public final class TencentLocationRequest {

    static final int REQUEST_LEVEL_POI = 4;

    private long interval = 5000;
    private int requestLevel;
    private boolean allowGPS = true;
    private boolean indoorLocationMode;

    private TencentLocationRequest() {
    }

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    /** Milliseconds between two fixes. */
    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    /**
     * Only stored and never read here, unlike the SDK, where it turns on indoor positioning.
     */
    public TencentLocationRequest setIndoorLocationMode(boolean indoorLocationMode) {
        this.indoorLocationMode = indoorLocationMode;
        return this;
    }

    long getInterval() {
        return interval;
    }

    int getRequestLevel() {
        return requestLevel;
    }

    boolean isAllowGPS() {
        return allowGPS;
    }
}
