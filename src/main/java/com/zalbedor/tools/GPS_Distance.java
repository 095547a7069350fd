/*
 * Computes great-circle distances in meters between two LocationConfig points on a sphere of
 * radius 6378137 m, and a four-corner box around a point for a given distance. Every method uses
 * the longtitude field as the latitude angle and the latitude field as the longitude angle.
 */
package com.zalbedor.tools;

import com.zalbedor.model.LocationConfig;

public class GPS_Distance {
	
    private double EARTH_RADIUS = 6378137;    //地球平均半徑,單位：米
	private double radians(double d)    {
        return (d *Math.PI)/180.0;    
    } 
    	
	
	private double degrees(double radians) {
		   return  180 / Math.PI * radians;
	}
    
    public double GetDistance(LocationConfig Degree1,LocationConfig Degree2)    {    
        double radLat1=radians(Degree1.longtitude);    
        double radLat2=radians(Degree2.longtitude);    
        double a = radLat1 - radLat2;    
        double b=radians(Degree1.latitude)-radians(Degree2.latitude);    
        
        // Uses the haversine form.
        double res=2.0 * Math.asin(Math.sqrt(Math.pow(Math.sin(a/2.0),2) +    
        Math.cos(radLat1)*Math.cos(radLat2)*Math.pow(Math.sin(b/2.0),2)));    
        
        res = res * EARTH_RADIUS;
        // Math.round yields a long, and dividing it by 10000L is integer division, so the result
        // is in whole meters: 1234.56789 m becomes 12345679 / 10000 = 1234.0.
        res = Math.round(res * 10000) / 10000L;    
        return res;    
    }

    
    public double GetDistanceGoogle(LocationConfig Degree1,LocationConfig Degree2) {
    	double radLat1=radians(Degree1.longtitude);
    	double radLng1=radians(Degree1.latitude);
    	double radLat2=radians(Degree2.longtitude);
    	double radLng2=radians(Degree2.latitude);
    	
    	// Spherical law of cosines; multiplying by the radius turns the central angle into an arc
    	// length.
    	double res = Math.acos(Math.cos(radLat1)*Math.cos(radLat2)*Math.cos(radLng1-radLng2)+Math.sin(radLat1)*Math.sin(radLat2));
    	res = res * EARTH_RADIUS;
    	res = Math.round(res * 10000) / 10000L;   
    	return res;
    }
    
    public LocationConfig[] GetDegreeCoordinates(LocationConfig Degree1,double distance)
    {
    		// The longitude offset widens by 1 / cos of the angle used as latitude, so the box
    		// keeps the same ground width away from the equator.
    		double dlng = 2 * Math.asin(Math.sin(distance / (2 * EARTH_RADIUS)) / Math.cos(radians(Degree1.longtitude)));
    		dlng = degrees(dlng);
    		
    	  // For 1000 m this is 1000 / 6378137 ≈ 0.000157 rad, or about 0.00898 degrees.
    	  double dlat = distance/EARTH_RADIUS;
    	  dlat = degrees(dlat);
    	  
    	  LocationConfig [] _configs = {
    	  new LocationConfig(Degree1.longtitude + dlat, Degree1.latitude - dlng),
    	  new LocationConfig(Degree1.longtitude - dlat, Degree1.latitude - dlng),
    	  new LocationConfig(Degree1.longtitude + dlat, Degree1.latitude + dlng),
    	  new LocationConfig(Degree1.longtitude - dlat, Degree1.latitude + dlng),
    	  };
    	  return _configs;
    }
}
