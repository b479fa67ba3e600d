/*
 * Builds one shared Retrofit instance on the first request. It points at the base URL from the
 * api.url system property, or a built-in default, and decodes replies with Gson.
 */
package com.app.utechtechnology.network;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    /**
     * This stays null until the first getApiClient call. Later changes to api.url are not picked
     * up, because the instance is reused.
     */
    private static Retrofit retrofit = null;


    public static synchronized Retrofit getApiClient() {
        createOkHttpClient();
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();


            // Retrofit requires the base URL to end with a slash so that Api's relative paths are
            // appended after it.
            builder.baseUrl(System.getProperty("api.url", "https://shop.example/KM/api/"));

            builder.addConverterFactory(GsonConverterFactory.create());
            retrofit = builder.build();
            return retrofit;
        } else {
            return retrofit;
        }


    }

    // Uses the platform's default certificate and hostname checks.
    private static OkHttpClient createOkHttpClient() {
        return new OkHttpClient.Builder()
                .build();
    }
}
