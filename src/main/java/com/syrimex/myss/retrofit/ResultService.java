/*
 * Builds one OkHttp client and one Retrofit instance and exposes the ServiceApi proxy made from
 * them. An interceptor adds an API version header to every request and, when the current user's
 * isNot() is false, that user's token as well. The user is looked up on each request, so a change
 * of user needs no rebuild. Bodies are converted by Gson and calls come back as RxJava
 * Observables.
 */
package com.syrimex.myss.retrofit;

import com.lordazo.bean.User;
import com.lordazo.utils.UserHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * 功能描述：提供retrofit提供动态代理类
 */

public class ResultService {
    private Retrofit retrofit;
    private ServiceApi api;
    private static ResultService service;
    public static final String rspCode = "rspCode";
    public static final String rspDesc = "rspDesc";
    /**
     * Lazy shared instance behind a double check; the constructor is public, and each direct
     * construction builds a separate client.
     */
    public static ResultService getInstance() {
        if (service == null) {
            synchronized (ResultService.class) {
                if (service == null) {
                    service = new ResultService();
                }
            }
        }

        return service;
    }

    public ResultService() {
        Interceptor mTokenInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                User user = UserHelper.getInstance().getOnLineUser();
                Request originalRequest = chain.request();
                Request authorised = originalRequest;
                // header() replaces any same-named header already on the request.
                if (user.isNot()) {
                    authorised = originalRequest.newBuilder()
                            .header("Api-Vern", "1.0")
                            .build();
                } else {
                    authorised = originalRequest.newBuilder()
                            .header("Api-Vern", "1.0")
                            .header("API_TOKEN", user.getToken())
                            .build();
                }
                return chain.proceed(authorised);
            }
        };
        // As a network interceptor it runs on every network attempt, including retries after
        // connection failures.
        OkHttpClient client = new OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(15, TimeUnit.SECONDS)
                .addNetworkInterceptor(mTokenInterceptor)
                .build();
        // Relative paths in ServiceApi resolve against this base URL.
        retrofit = new Retrofit.Builder().baseUrl("http://api.example/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        api = retrofit.create(ServiceApi.class);
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ServiceApi getApi() {
        return api;
    }
}
