/*
 * Creates Retrofit ApiService proxies for three endpoints and caches each in a static field: the
 * base URL plus a fixed client folder, the bare base URL, and a caller-supplied URL. Each private
 * constructor builds only the RestAdapter its getter reads, so the getters must stay paired with
 * their constructors.
 */
package com.quamelia.net;

import java.io.File;

import retrofit.RestAdapter;

public class ApiServiceAdapter {
	private static ApiService apiService;
	private static ApiService apiServiceWithoutClient;
	private static ApiService apiGenericService;
	private static String apiGenericBaseURL;

	private RestAdapter adapter;
	private RestAdapter adapterWithoutClient;
	private RestAdapter adapterGeneric;

	private ApiServiceAdapter(String client) {
		NetUtils utils = new NetUtils();
		adapter = new RestAdapter.Builder()
				.setEndpoint(utils.getBaseURL() + "clients" + File.separator + client)
				.setLogLevel(RestAdapter.LogLevel.BASIC).build();
	}

	private ApiServiceAdapter() {
		NetUtils utils = new NetUtils();
		adapterWithoutClient = new RestAdapter.Builder()
				.setEndpoint(utils.getBaseURL())
				.setLogLevel(RestAdapter.LogLevel.BASIC).build();
	}
	
	private ApiServiceAdapter(String baseURL, String extra) {
		adapterGeneric = new RestAdapter.Builder()
				.setEndpoint(baseURL)
				.setLogLevel(RestAdapter.LogLevel.BASIC).build();
	}

	/**
	 * Built on first call and reused after.
	 */
	public static ApiService getInstance() {
		if (apiService == null) {
			ApiServiceAdapter adapterHelper = new ApiServiceAdapter(
					"democlient1000");
			apiService = adapterHelper.adapter.create(ApiService.class);
		}
		return apiService;
	}
	
	public static ApiService getInstanceWithoutClient() {
		if (apiServiceWithoutClient == null) {
			ApiServiceAdapter adapterHelper = new ApiServiceAdapter();
			apiServiceWithoutClient = adapterHelper.adapterWithoutClient.create(ApiService.class);
		}
		return apiServiceWithoutClient;
	}
	
	public static ApiService getInstanceGeneric(String baseURL) {
		// Only one caller-supplied endpoint is cached; calls with A, A, B build two proxies and
		// keep B's. A null baseURL throws.
		if (apiGenericService == null || !baseURL.equals(apiGenericBaseURL)) {
			ApiServiceAdapter adapterHelper = new ApiServiceAdapter(baseURL, null);
			apiGenericService = adapterHelper.adapterGeneric.create(ApiService.class);
			apiGenericBaseURL = baseURL;
		}
		return apiGenericService;
	}
}
