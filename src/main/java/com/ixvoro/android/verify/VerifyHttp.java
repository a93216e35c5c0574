/*
 * Builds the three requests of the rotation check on the kit's Http type, each against the
 * config's base URL. Every request carries the app key: init adds the configured type, the verify
 * call adds the instance id and the angle, and the image call puts key and instance into the path.
 * Image responses are handled by content type, so JSON goes to the default parsing and any other
 * body is decoded as a bitmap.
 */
package com.ixvoro.android.verify;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.ixvoro.android.kit.tool.http.Http;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;

class VerifyHttp {
    private final VerifyConfig verifyConfig;
    private final String baseUrl;

    VerifyHttp(VerifyConfig verifyConfig) {
        this.verifyConfig = verifyConfig;
        // Paths are appended to the base URL with no separator added, so it needs a trailing
        // slash.
        baseUrl = verifyConfig.getBaseUrl();
    }

    public Http<BaseResponse<FirstVerifyRes>> firstVerify(final String instanceId, final int verifyReq) {
        return new Http<BaseResponse<FirstVerifyRes>>() {
            @Override
            protected Request getRequest() {
                url(baseUrl + "api/captcha/verify/first");
                getFormBuilder()
                        .add("appKey", verifyConfig.getAppKey())
                        .add("instanceId", instanceId)
                        .add("verifyReq", String.valueOf(verifyReq));
                return super.getRequest();
            }
        };
    }

    public Http<BaseResponse<InstanceRes>> getInstanceId() {
        return new Http<BaseResponse<InstanceRes>>() {
            @Override
            protected Request getRequest() {
                url(baseUrl + "api/captcha/init");
                getFormBuilder()
                        .add("appKey", verifyConfig.getAppKey())
                        .add("type", verifyConfig.getVerifyType());
                return super.getRequest();
            }
        };
    }

    public Http<BaseResponse<Bitmap>> getVerifyImage(final String instanceId) {
        return new Http<BaseResponse<Bitmap>>() {
            @Override
            protected Request getRequest() {
                // The timestamp query parameter gives each image request a distinct URL.
                Uri imageUri = Uri.parse(baseUrl + "api/captcha/image/")
                        .buildUpon()
                        .appendPath(verifyConfig.getAppKey())
                        .appendPath(instanceId)
                        .appendQueryParameter("t", String.valueOf(System.currentTimeMillis()))
                        .build();
                return getRequestBuilder().url(imageUri.toString()).get().build();
            }

            @Override
            protected BaseResponse<Bitmap> parseResponse(final Response response) throws Exception {
                BaseResponse<Bitmap> res = new BaseResponse<>();
                // Without a body or content type, a response holding no data is returned.
                if (response.body() == null || response.body().contentType() == null) {
                    return res;
                }
                MediaType mediaType = response.body().contentType();
                // A JSON body means the server sent an error or status object in place of an
                // image, and it is parsed like the other calls.
                if (mediaType != null && mediaType.toString().contains("json")) {
                    return super.parseResponse(response);
                }
                res.data = kit().runSafely(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() throws Exception {
                        byte[] bytes = response.body().bytes();
                        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                    }
                });
                // decodeByteArray returns null for bytes it cannot decode, so success then stays
                // false.
                res.success = (res.data != null);
                return res;
            }
        };
    }
}
