/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation; the served SDK loads but
 * cannot locate here): a location fix as TencentLocationListener receives it.
 */
package com.tencent.map.geolocation;

import java.util.List;

/**
 * The SDK's TencentLocation also carries coordinates.
 */
public interface TencentLocation {

    /** The error code of a successful fix. */
    int ERROR_OK = 0;

    /** The places around the fix (filled for request level 4, POI). */
    List<TencentPoi> getPoiList();
}
