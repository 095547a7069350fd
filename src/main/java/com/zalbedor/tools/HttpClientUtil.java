/*
 * Performs HTTP GET requests and returns the response body as a string, with one cookie store
 * shared by all calls. The two overloads that take URL parts build a URI and pass it to get(String
 * url). That method creates a new DefaultHttpClient for each request but always runs it with the
 * static context, so cookies set by one response are sent on later requests. A bad URI, a non-200
 * status and any other failure all reach the caller as an unchecked RuntimeException.
 */
package com.zalbedor.tools;

import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientUtil {
	/**
	 * Created once in the static block below with a BasicCookieStore bound to it, and passed to
	 * every execute call.
	 */
	private static HttpContext httpContext;
	
	static {
		//创建一个本地Cookie存储的实例
        CookieStore cookieStore = new BasicCookieStore();
        //创建一个本地上下文信息
	    httpContext = new BasicHttpContext();
        //在本地上下文中绑定一个本地存储
	    httpContext.setAttribute(ClientContext.COOKIE_STORE, cookieStore);
	}
	
	public static String get(String baseUrl, String path, List<NameValuePair> qparams) {
		try {
            URI uri = new URI(baseUrl);
            
            // getPort() returns -1 when baseUrl names no port, and that value is passed on
            // unchanged.
            return get(uri.getScheme(), uri.getHost(), uri.getPort(), path,
                            qparams);
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
	}
	
	public static String get(String scheme, String host, int port, String path, List<NameValuePair> qparams) {
        try {
        	
        	// A null list becomes an empty one, so format() produces an empty query instead of
        	// failing.
        	if (qparams == null) {
        		qparams = new ArrayList<NameValuePair>();
        	}
        	
        	// Parameters are form-encoded as UTF-8 into the query string; the fragment is null.
        	URI uri =
                            URIUtils.createURI(scheme, host, port, path,
                                            URLEncodedUtils.format(qparams, HTTP.UTF_8), null);
        	Log.d("Test", uri.toString());
        	return get(uri.toString());
        } catch (URISyntaxException e) {
            throw new RuntimeException(e);
        }
	}
	
	public static String get(String url) {
		try {
            HttpGet httpRequest = new HttpGet(url);
            HttpClient httpClient = new DefaultHttpClient();
            // Executing with the shared context lets the cookie store both send stored cookies and
            // record new ones.
            HttpResponse httpResponse  = httpClient.execute(httpRequest, httpContext);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            
            if (statusCode == HttpStatus.SC_OK) {
            	HttpEntity entity = httpResponse.getEntity();
            	String strResult = EntityUtils.toString(entity);
            	
            	// The entity is released after its text has been read.
            	entity.consumeContent();
            	return strResult;
            } else {
            	throw new RuntimeException("网络请求执行错误,响应码:" + statusCode);
            }
        } catch (Exception e) {
            // This catch also wraps the status-code RuntimeException thrown above, so a non-200
            // reply arrives as a RuntimeException whose cause holds the message.
            throw new RuntimeException(e);
        }
	}
}
