/*
 * Holds one lazily created RestApi instance and builds Retrofit services for the fixed base URL.
 * Each getRestService call builds a new RestAdapter with full request and response logging.
 */
package com.velbevel.bulbul.api;

import android.content.Context;

import retrofit.RestAdapter;

public class RestApi {

    private static RestApi instance = null;

    private static Context context;

    private static final String BASE_URL = "https://app-server.example/api/v1";

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public synchronized static RestApi get() {
        if (instance == null) {
            instance = new RestApi();
        }
        return instance;
    }

    public static void init(Context ctx) {
        context = ctx;
    }

    public RestService getRestService() {
        RestAdapter.Builder builder = new RestAdapter.Builder();
        builder.setEndpoint(BASE_URL);
        builder.setLogLevel(RestAdapter.LogLevel.FULL);
        RestAdapter adapter = builder.build();
        return adapter.create(RestService.class);
    }

}
