/*
 * Login-related server calls. Each public method turns a request model into a JSON body, calls one
 * UcLoginApi endpoint and hands the stream to ApiClient.subscribeResult for unwrapping. The JSON
 * comes from a Gson set up for dates, nulls and GsonExclude. wrapCallback adapts a ResultCallback
 * into an RxJava Observer: it keeps the last value and reports it on completion, and it turns
 * every error into a code and message pair.
 */
package com.test.sdklibrary.http;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.test.sdklibrary.gson.GsonExclusionStrategy;
import com.test.sdklibrary.data.exception.BaseException;
import com.test.sdklibrary.net.model.request.ChooseSiteReqModel;
import com.test.sdklibrary.net.model.request.UcLoginReqModel;
import com.test.sdklibrary.net.model.request.UcWechatLoginReqModel;
import com.test.sdklibrary.net.model.response.UcLoginResModel;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.HttpException;

/**
 * uc登陆接口的数据获取类
 */
public class UcAuthRepository {

    /**
     * Read once at class load; setBaseUrl changes it only for later calls, and ApiClient keeps one
     * service per class and URL.
     */
    private static String baseUrl = ServerConfig.getServerBaseUrl();
    /**
     * Used only by toJsonBody. Null fields are written as JSON null, fields marked GsonExclude are
     * left out, and Date values go through DateTypeAdapter.
     */
    private Gson gson = new GsonBuilder()
            .registerTypeAdapter(Date.class, new DateTypeAdapter())
            .setDateFormat(DateFormat.LONG)
            .setDateFormat(DateFormat.LONG)
            .serializeNulls()
            .addSerializationExclusionStrategy(new GsonExclusionStrategy())
            .create();

    /**
     * Each subscription's Disposable is held through a SoftReference, so this set alone does not
     * keep it from being collected.
     */
    private HashSet<SoftReference<Disposable>> disposables = new HashSet<>();


    /**
     * ApiClient caches by class and URL, so after setBaseUrl the next call builds a service for
     * the new URL.
     */
    private UcLoginApi getUcApi() {
        return ApiClient.createService(UcLoginApi.class, baseUrl);
    }

    private String formatHttpError(HttpException exception) {
        return "(" + exception.code() + ")" + exception.message();
    }

    private RequestBody toJsonBody(Object params) {
        return RequestBody.create(MediaType.parse("application/json"), gson.toJson(params));
    }

    public static void setBaseUrl(String baseUrl) {
        UcAuthRepository.baseUrl = baseUrl;
    }

    /**
     * Returns {code, message}. A BaseException keeps its own code and message. An HttpException
     * uses its status, so 404 gives code "404" and a message starting "(404)". Anything else gets
     * "-1" and the class name followed by the exception message.
     */
    private String[] toErrorInfo(Throwable exception) {
        String code;
        String message;
        if (exception instanceof BaseException) {
            BaseException ex = (BaseException) exception;
            code = ex.getErrorCode();
            message = ex.getErrorMessage();
            Log.e("UcLoginException", "message:" + ex.getErrorMessage() + "code:" + ex.getErrorCode());

        } else if (exception instanceof HttpException) {
            HttpException httpException = (HttpException) exception;
            code = httpException.code() + "";
            message = formatHttpError(httpException);
        } else {
            code = "-1";
            message = exception.getClass().getCanonicalName() + ":" + exception.getMessage();
        }
        return new String[]{code, message};
    }

    private <T> Observer<T> wrapCallback(final ResultCallback<T> callback) {
        return new Observer<T>() {

            // Holds the last onNext value; it stays null when the stream completes empty, as for a
            // successful response with null data.
            T result;

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(new SoftReference<>(d));
            }

            @Override
            public void onNext(T t) {
                result = t;
            }

            @Override
            public void onError(Throwable e) {
                String[] errorInfo = toErrorInfo(e);
                // A null callback is tolerated on this path.
                if (callback != null) callback.onError(errorInfo[0], errorInfo[1]);

                // 结果未使用
                TextUtils.equals("1010",errorInfo[0]);
            }

            @Override
            public void onComplete() {
                // Unlike onError, this needs a non-null callback. It passes the stored result,
                // which is null if no onNext arrived.
                callback.onSuccess(result);
            }
        };
    }


    public interface ResultCallback<T> {
        void onSuccess(T result);

        void onError(String code, String message);
    }

    /**
     * 获取加密公钥
     */
    public void fetchPublicKey(UcAuthRepository.ResultCallback<String> callback) {
        // The public-key request sends no body.
        ApiClient.subscribeResult(getUcApi().getPublicKey(), wrapCallback(callback));
    }


    /**
     * 选择站点
     */
    public void chooseSite(ChooseSiteReqModel model, UcAuthRepository.ResultCallback<String> callback){
        // The model is serialized to JSON before the call; the callback gets the envelope's string
        // data.
        ApiClient.subscribeResult(getUcApi().chooseSite(toJsonBody(model)),wrapCallback(callback));
    }

    /**
     * 账号登陆
     */
    public void loginByBestAccount(UcLoginReqModel model, UcAuthRepository.ResultCallback<UcLoginResModel> callback){
        ApiClient.subscribeResult(getUcApi().loginByBestAccount(toJsonBody(model)),wrapCallback(callback));
    }

    /**
     * 微信登陆
     */
    public void loginByWechat(UcWechatLoginReqModel model, UcAuthRepository.ResultCallback<UcLoginResModel> callback){
        // The model goes to the loginByAuth endpoint.
        ApiClient.subscribeResult(getUcApi().loginByAuth(toJsonBody(model)),wrapCallback(callback));
    }
}
