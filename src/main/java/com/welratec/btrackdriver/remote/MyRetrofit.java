/*
 * Builds one shared Retrofit client lazily and returns it on every later call. Each call first
 * refreshes the static BASE_URL from the session, and the testaccount activation key overrides it.
 * The URL only takes effect when the client is built, so a new URL needs retrofit reset to null,
 * as setDefaultUrl does. The client uses lenient Gson, RxJava2 call adapters, and an interceptor
 * that adds the session's time zone to every request.
 */
package com.welratec.btrackdriver.remote;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.jakewharton.retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import com.welratec.btrackdriver.extra.SessionConstant;
import com.welratec.btrackdriver.extra.SessionHelper;

import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class provides Retrofit instance for network operation.
 */

public class MyRetrofit {

    public static Retrofit retrofit;
    private static Gson gson;
     public static String BASE_URL="http://www.tracking-service.example/";


    public static Retrofit getInstance(Context context) {

        final SessionHelper helper=new SessionHelper(context);

        // If the stored URL is missing or empty, BASE_URL keeps whatever value it already holds.
        if (helper.getString(SessionConstant.BASE_URL) != null && !helper.getString(SessionConstant.BASE_URL).equals("")) {
            BASE_URL = helper.getString(SessionConstant.BASE_URL);
            // The test-account override is checked only when a stored base URL exists.
            if(helper.getString(SessionConstant.ACTIVATION_KEY).equalsIgnoreCase("testaccount"))
            {
                BASE_URL="http://203.0.113.10:8080/GPS/";
            }
        }


        if (retrofit == null) {

            if (gson == null) {
                gson = new GsonBuilder()
                        .setLenient()
                        .create();
            }

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
            // The one-hour read timeout lets slow responses finish, while a connection attempt
            // still fails after 60 seconds.
            httpClient.readTimeout(1, TimeUnit.HOURS);
            httpClient.connectTimeout(60, TimeUnit.SECONDS);

            // Every request carries the user's time zone as a query parameter
            httpClient.addInterceptor(chain -> {

                Request request = chain.request();

                final HttpUrl originalHttpUrl = request.url();

                // The time zone is read from the session on each request, so a change applies
                // without rebuilding the client. addQueryParameter appends to any existing query
                // rather than replacing it.
                HttpUrl url = originalHttpUrl.newBuilder()
                        .addQueryParameter("UserTimezone", helper.getString(SessionConstant.USERTIMEZONE,null))
                        .build();

                return chain.proceed(request.newBuilder().url(url).build());
            });

            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .client(httpClient.build())
                    .build();
        }
        return retrofit;
    }

    /**
     * Resets both the stored and the static base URL and clears the cached client, so the next
     * getInstance builds a new client with this URL.
     */
    public static void setDefaultUrl(Context context) {
        new SessionHelper(context).putString(SessionConstant.BASE_URL, "http://www.tracking-service.example/");
        BASE_URL="http://www.tracking-service.example/";
        retrofit=null;
    }

}
