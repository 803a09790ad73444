/*
 * Declares two asynchronous GET calls that hand the raw Response to a callback: one fetches any
 * path under the endpoint with an If-None-Match header, the other registers a push device through
 * query parameters.
 */
package com.quamelia.net;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * Retrofit REST api of the backend.
 * 
 * Each method has an HTTP method annotation, with further annotations
 * marking the parameters and headers passed to the request.
 * 
 */
public interface ApiService {
	
	@GET("/{path}")
	public void getHomePlist(@Path("path") String path, @Header("If-None-Match") String ifNoneMatch, Callback<Response> callback);
	
	@GET("/pushmessaging/registerdevice.php")
	public void registerDevice(
			@Query("regid") String regId,
			@Query("appid") String appId,
			@Query("appversion") String version,
			@Query("deviceid") String deviceId,
			Callback<Response> response);
	
}
