/*
 * Builds one Retrofit instance on first use, wiring Gson for JSON and an OkHttp client that adds
 * device headers to every request. The Gson and Retrofit objects are kept in static fields and
 * reused, and the base URL comes from AppConst.baseURL.
 */
package com.zalnorio.android.ServiceLayer;

import android.os.Build;

import com.zalnorio.android.Helpers.AppConst;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitFactory {

    private static Gson gson;

    private static Retrofit retrofit;

    private RetrofitFactory() {

    }

    public static Gson createGson()
    {
        if (gson == null){
            // setLenient lets Gson accept loosely formed JSON, such as unquoted names, instead of
            // throwing.
            gson = new GsonBuilder()
                    .setLenient()
                    .create();
        }

        return gson;
    }

    private static OkHttpClient.Builder getClient()
    {
        // Read once per builder and captured by the interceptor; for example, SDK_INT 34 gives
        // "API LEVEL: 34".
        String deviceName= Build.MANUFACTURER + " " + Build.MODEL;
        String build = "API LEVEL: " + Build.VERSION.SDK_INT;
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        // At level NONE this interceptor records nothing; a higher level here turns on request and
        // response logging.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
        okHttpClientBuilder.addInterceptor(loggingInterceptor);
        okHttpClientBuilder.addInterceptor(chain -> {
            Request request = chain.request().newBuilder()
                    .addHeader("_deviceType","android")
                    .addHeader("_deviceOS",build)
                    .addHeader("_deviceModel",deviceName)
                    .build();
            return chain.proceed(request);
        });
        return okHttpClientBuilder;
    }

    public static Retrofit getRetrofit(){
        // getClient runs only on this first call, so the header values reflect the device as read
        // at that moment.
        if (retrofit == null){
            retrofit = new Retrofit.Builder()
                    .baseUrl(AppConst.baseURL)
                    .client(getClient().build())
                    .addConverterFactory(GsonConverterFactory.create(createGson()))
                    .build();
        }
        return retrofit;
    }
}
