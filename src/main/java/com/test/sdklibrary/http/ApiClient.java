/*
 * Builds and caches the network plumbing. It keeps one OkHttpClient with 30-second timeouts and
 * CommonHeaderInterceptor, and one Retrofit service per service class and base URL.
 * subscribeResult first checks connectivity. It then runs a request on the io scheduler and
 * delivers on the Android main thread either the unwrapped BizResponse data or a typed exception.
 */
package com.test.sdklibrary.http;

import androidx.annotation.NonNull;

import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.test.sdklibrary.data.exception.CodeException;
import com.test.sdklibrary.data.exception.ErrorException;
import com.test.sdklibrary.data.exception.NetworkUnavailableException;
import com.test.sdklibrary.net.model.base.BizResponse;
import com.test.sdklibrary.util.DeviceUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {
    /**
     * Created by the first getClient call and reused by every cached service and by execute.
     */
    private static OkHttpClient okHttpClient;
    private static final HashMap<String, Object> serviceCache = new HashMap<>();

    private static <T> Observable<T> toObservable(T data) {
        // A null payload becomes an empty stream, so the observer gets onComplete without any
        // onNext.
        if (data == null) return Observable.empty();
        return Observable.just(data);
    }
    /**
     * One service object is cached per service class and baseUrl.
     */
    static <T> T createService(@NonNull Class<T> serviceClass, @NonNull String baseUrl) {
        // For example, UcLoginApi with base URL X gives the key
        // "com.test.sdklibrary.http.UcLoginApi X". A different URL makes a new key, and the
        // service for the old URL stays cached.
        String key = serviceClass.getName() + " " + baseUrl;
        if (serviceCache.containsKey(key)) {
            Object service = serviceCache.get(key);
            // A stored null falls through and is rebuilt below.
            if (service != null) return (T) service;
        }
        // Responses are parsed by UcConverterFactory and calls come back as RxJava 2 Observables;
        // all services share getClient's client.
        Object service = new Retrofit.Builder()
                .addConverterFactory(UcConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(baseUrl)
                .client(getClient())
                .build()
                .create(serviceClass);
        serviceCache.put(key, service);
        return (T) service;
    }

    public static OkHttpClient getClient() {
        if (null == okHttpClient) {
            OkHttpClient.Builder builder = new OkHttpClient().newBuilder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS);
            // With retryOnConnectionFailure, OkHttp retries some connection failures without
            // telling the caller.
            builder.addInterceptor(new CommonHeaderInterceptor())
                    .retryOnConnectionFailure(true);
            okHttpClient = builder.build();
        }
        return okHttpClient;
    }

    /**
     * Runs synchronously on the caller's thread through the shared client, so it gets the same
     * headers and session handling. The call goes through Firebase Performance's OkHttp helper so
     * it is traced. The caller must close the returned Response.
     */
    public static Response execute(Request request) throws IOException {
        if(request == null)throw new NullPointerException("The request can not be null");
        Call call = getClient().newCall(request);
        return FirebasePerfOkHttpClient.execute(call);
    }

    static <T> void subscribeResult(Observable<BizResponse<T>> rx, Observer<T> subscriber) {
        // When offline, the error is delivered at once on the calling thread and rx is never
        // subscribed.
        if (!DeviceUtils.isNetworkConnected()) {
            subscriber.onError(new NetworkUnavailableException());
            return;
        }
        // A null envelope becomes ErrorException. success=true emits data, or completes empty when
        // data is null. Any other envelope turns its code and messageCN into a CodeException.
        rx.flatMap(it -> {
            if (it == null) return Observable.error(new ErrorException());
            if (it.success) return toObservable(it.data);
            return Observable.error(new CodeException(it.code, it.messageCN));
        }).subscribeOn(Schedulers.io()).unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
