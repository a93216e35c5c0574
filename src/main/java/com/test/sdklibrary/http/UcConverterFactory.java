/*
 * Retrofit converter factory that leaves request bodies to the standard GsonConverterFactory.
 * Responses are built with GsonResponseBodyConverter, so parse failures surface as ErrorException
 * with the raw text. Responses use this factory's own plain Gson, separate from the one in
 * UcAuthRepository.
 */
package com.test.sdklibrary.http;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class UcConverterFactory extends Converter.Factory {

    private GsonConverterFactory gsonConverterFactory;
    private Gson gson = new Gson();

    public UcConverterFactory(GsonConverterFactory gsonConverterFactory){
        this.gsonConverterFactory = gsonConverterFactory;
    }

    public static UcConverterFactory create(){
        return new UcConverterFactory(GsonConverterFactory.create());
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return gsonConverterFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations,retrofit);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // Getting the adapter here makes an unsupported type fail when Retrofit first asks for
        // this converter, not at the first response. The result is dropped because the converter
        // works from the type.
        gson.getAdapter(TypeToken.get(type));
        return new GsonResponseBodyConverter<>(gson, type);
    }
}
