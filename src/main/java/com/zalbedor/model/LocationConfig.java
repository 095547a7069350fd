/*
 * Holds a longitude and latitude set by the constructor, plus address and street strings.
 */
package com.zalbedor.model;

public class LocationConfig {
	public double longtitude = 0;//经度
	public double latitude = 0;//定位纬度
	public String addressString;//地址字符串
	public String street;

	public LocationConfig(double _longtitude, double _latitude) {
		longtitude = _longtitude;
		latitude = _latitude;
	}
}
