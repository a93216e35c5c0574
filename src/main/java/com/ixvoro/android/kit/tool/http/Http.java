/*
 * Runs one asynchronous HTTP request per instance and keeps its outcome on the instance.
 * Subclasses set the URL and fields through url and add. enqueue then builds a form POST or a GET
 * and runs it on the shared OkHttp client, which parses the body with Gson into the T named in the
 * subclass's declaration. Code, result, success and failure are stored before the callback is
 * posted to the main thread, so they are meant to be read from that callback or from the LiveData
 * observer.
 */
package com.ixvoro.android.kit.tool.http;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.ixvoro.android.kit.core.BestKit;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 一次HTTP请求：子类给出请求，响应体按子类声明的T用Gson解析，回调在主线程执行。
 */
public class Http<T> {

    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    /**
     * Defaults to the shared client; setHttpClient swaps it for this instance only.
     */
    private OkHttpClient httpClient = HTTP_CLIENT;
    private final Request.Builder requestBuilder = new Request.Builder();
    private FormBody.Builder formBuilder;
    /**
     * Written on OkHttp's thread; before completion code is 0, success is false, and result and
     * failure are null.
     */
    private T result;
    private int code;
    private boolean success;
    private Throwable failure;

    public Http() {
    }

    public BestKit kit() {
        return BestKit.get();
    }

    public void setHttpClient(OkHttpClient httpClient) {
        this.httpClient = httpClient;
    }

    protected Http<T> url(String url) {
        requestBuilder.url(url);
        return this;
    }

    /**
     * 默认作为表单字段
     */
    protected Http<T> add(String name, Object value) {
        // Values pass through String.valueOf, so a null value is sent as the text "null".
        getFormBuilder().add(name, String.valueOf(value));
        return this;
    }

    protected Request.Builder getRequestBuilder() {
        return requestBuilder;
    }

    protected FormBody.Builder getFormBuilder() {
        // Creating the form builder switches getRequest to POST, even if no field is ever added.
        if (formBuilder == null) {
            formBuilder = new FormBody.Builder();
        }
        return formBuilder;
    }

    /**
     * 有表单时POST表单，否则GET
     */
    protected Request getRequest() {
        if (formBuilder != null) {
            requestBuilder.post(formBuilder.build());
        } else {
            requestBuilder.get();
        }
        return requestBuilder.build();
    }

    protected T parseResponse(Response response) throws Exception {
        ResponseBody body = response.body();
        return body == null ? null : GSON.<T>fromJson(body.string(), getResultType());
    }

    /**
     * 子类声明的T，如 new Http<BaseResponse<Site>>(){} 的 BaseResponse<Site>
     */
    private Type getResultType() {
        // Walks from the runtime class up to Http and returns the first concrete type argument it
        // meets; for class A<X> extends Http<X> the argument is a type variable and is skipped.
        for (Class<?> type = getClass(); type != Http.class; type = type.getSuperclass()) {
            Type superclass = type.getGenericSuperclass();
            if (superclass instanceof ParameterizedType) {
                Type argument = ((ParameterizedType) superclass).getActualTypeArguments()[0];
                if (!(argument instanceof TypeVariable)) {
                    return argument;
                }
            }
        }
        // A direct new Http<Foo>() has no subclass to inspect, so Gson gets Object and produces
        // maps and lists instead of Foo.
        return Object.class;
    }

    /**
     * 异步请求，完成后在主线程执行callback
     */
    public void enqueue(final Runnable callback) {
        Request request = getRequest();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A transport failure leaves code at 0.
                failure = e;
                success = false;
                kit().log(call.request().url(), e);
                MAIN.post(callback);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                code = response.code();
                try {
                    result = parseResponse(response);
                    // Success means a 2xx status and a body that parsed; a parse error keeps the
                    // status code but sets success to false.
                    success = response.isSuccessful();
                } catch (Exception e) {
                    failure = e;
                    success = false;
                    kit().log(call.request().url(), e);
                } finally {
                    // Closing releases the connection whether or not parsing threw.
                    response.close();
                }
                MAIN.post(callback);
            }
        });
    }

    public LiveData<Http<T>> enqueue() {
        final MutableLiveData<Http<T>> liveData = new MutableLiveData<>();
        enqueue(new Runnable() {
            @Override
            public void run() {
                // setValue is allowed here because this Runnable runs on the main looper.
                liveData.setValue(Http.this);
            }
        });
        return liveData;
    }

    public T getResult() {
        return result;
    }

    public int getCode() {
        return code;
    }

    public boolean isSuccess() {
        return success;
    }

    public Throwable getFailure() {
        return failure;
    }

}
