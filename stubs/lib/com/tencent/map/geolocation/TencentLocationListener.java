/*
 * Stand-in for the Tencent location SDK (com.tencent.map.geolocation; not rebuilt): receives
 * the fixes TencentLocationManager.requestLocationUpdates asks for. error is
 * TencentLocation.ERROR_OK with a fix, or another code with a null location.
 */
package com.tencent.map.geolocation;

public interface TencentLocationListener {

    void onLocationChanged(TencentLocation location, int error, String reason);

    void onStatusUpdate(String name, int status, String desc);
}
