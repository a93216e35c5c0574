/*
 * Retrofit response converter that reads the whole body as UTF-8 text and parses it with Gson into
 * the target type. Any failure while reading or parsing becomes an ErrorException carrying the raw
 * text.
 */
package com.test.sdklibrary.http;

import com.google.gson.Gson;
import com.test.sdklibrary.data.exception.ErrorException;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

import retrofit2.Converter;

/**
 * 自定义Gson响应体转换器
 */
final class GsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Gson gson;
    private Type type;
    GsonResponseBodyConverter(Gson gson,  Type type) {
        this.gson = gson;
        this.type = type;
    }

    @Override
    public T convert(ResponseBody value) throws ErrorException, IOException {
        BufferedSource source = value.source();
        // Buffers the entire body first, so readString returns the complete text.
        source.request(Long.MAX_VALUE);
        Buffer buffer = source.buffer();
        String responseText = "";
        try {
            responseText =  buffer.readString(Charset.forName("utf-8"));
            return gson.fromJson(responseText, type);
        } catch (Exception e) {
            // If reading itself failed, responseText is still empty and the message ends right
            // after the arrow.
            throw new ErrorException("json parsing exception->" + responseText);
        } finally {
            // Closes the body on both the success and the failure path.
            value.close();
        }
    }

}
