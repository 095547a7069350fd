/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation; not rebuilt): one place
 * near a location fix.
 */
package com.tencent.map.geolocation;

/**
 * The SDK's TencentPoi also gives distance.
 */
public interface TencentPoi {

    String getName();

    String getAddress();

    double getLatitude();

    double getLongitude();
}
