/*
 * Retrofit declaration of four POST endpoints, each replying with the BizResponse envelope that
 * ApiClient.subscribeResult unwraps. The three that carry a body take a prebuilt RequestBody and
 * declare a JSON content type.
 */
package com.test.sdklibrary.http;

import com.test.sdklibrary.net.model.base.BizResponse;
import com.test.sdklibrary.net.model.response.UcLoginResModel;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface UcLoginApi {
    /**
     * With a leading '/', Retrofit resolves the path from the host root, so any path part of the
     * base URL is dropped.
     */
    @POST("/uc/rsa/getPublicKey")
    public Observable<BizResponse<String>> getPublicKey();

    @POST("/uc/second_party/login/choose")
    @Headers("Content-Type:application/json")
    public Observable<BizResponse<String>> chooseSite(@Body RequestBody body);

    @Headers("Content-Type:application/json")
    @POST("/uc/second_party/login/loginByBestAccount")
    public Observable<BizResponse<UcLoginResModel>> loginByBestAccount(@Body RequestBody body);

    @Headers("Content-Type:application/json")
    @POST("/uc/second_party/login/auth")
    public Observable<BizResponse<UcLoginResModel>> loginByAuth(@Body RequestBody body);


}
