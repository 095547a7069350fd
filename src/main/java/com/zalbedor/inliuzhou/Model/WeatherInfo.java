/*
 * Holds one weather reading as strings, with no parsing or units applied; toString joins all ten
 * fields in order.
 */
package com.zalbedor.inliuzhou.Model;

/**
 * Describe:  天气 信息
 * 类名  : WeatherInfo
 */
public class WeatherInfo {
    public String temperature;
    public String humidity;
    public String info;
    public String direct;
    public String power; //风力
    public String aqi;   //pm2.5
    /**
     * wid holds a code while widURL is a separate string; nothing here derives one from the other.
     */
    public String wid;   //天气图标 ( code )
    public String widURL;
    public String temperature_limits; //温度

    /**
     * A string, not a boolean: test it with "1".equals(isCache) rather than ==.
     */
    public String isCache; //是否是缓存数据 1 是

    @Override
    public String toString() {
        return "WeatherInfo{" +
                "temperature='" + temperature + '\'' +
                ", humidity='" + humidity + '\'' +
                ", info='" + info + '\'' +
                ", direct='" + direct + '\'' +
                ", power='" + power + '\'' +
                ", aqi='" + aqi + '\'' +
                ", wid='" + wid + '\'' +
                ", widURL='" + widURL + '\'' +
                ", temperature_limits='" + temperature_limits + '\'' +
                ", isCache='" + isCache + '\'' +
                '}';
    }
}
