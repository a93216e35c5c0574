/*
 * OkHttp interceptor that adds the stored session cookie and fixed client and device headers to
 * every outgoing request. It then checks each response for a changed SESSION cookie and saves it
 * through UcSpConfig. IO errors are logged with the URL and rethrown unchanged. Unsuccessful HTTP
 * responses are logged but still returned.
 */
package com.test.sdklibrary.http;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.test.sdklibrary.storage.UcSpConfig;

import java.io.IOException;
import java.net.URLEncoder;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class CommonHeaderInterceptor implements Interceptor {

  CommonHeaderInterceptor() {

  }

  @Override
  public Response intercept(@NonNull Chain chain) throws IOException {
    Request request = chain.request();
    Request.Builder builder = request.newBuilder();


    // Read again on every request, so a session saved from an earlier response is sent with the
    // next one.
    String sessionCookie = UcSpConfig.getInstance().getSession();

    if (!TextUtils.isEmpty(sessionCookie)) {
      builder.addHeader("Cookie", sessionCookie);
    }

    Request authenticatedRequest;

    //设备信息
    String deviceInfo = URLEncoder.encode(Build.BRAND + "-" + Build.MODEL);
    // X-ClientTime is the send time in milliseconds. The brand-model text is URL-encoded above so
    // spaces and non-ASCII characters stay legal in a header value.
    builder.addHeader("X-DataSource", "joint-android")
            .addHeader("X-SystemType", "android")
            .addHeader("X-ClientTime", System.currentTimeMillis() + "") // 设置客户端时间
            .addHeader("X-SystemVersion", Build.VERSION.SDK_INT + "")
            .addHeader("X-AppVersion", "1.0-1")
            .addHeader("X-PackageName", "com.test.sdklibrary")
            .addHeader("X-DeviceInfo", deviceInfo);

    // Rebuilding with the original method and body keeps the request unchanged apart from the
    // added headers.
    authenticatedRequest = builder.method(request.method(), request.body()).build();

    Response response;
    try {
      response = chain.proceed(authenticatedRequest);
    } catch (IOException ioEx) {
      Log.e("net error->class:", ioEx.getClass().getCanonicalName() +
              "\r\nurl:" + authenticatedRequest.url().toString());
      throw ioEx;
    }

    //检查session是否更新
    String cookie = response.header("Set-Cookie");
    // Only one Set-Cookie value is read, and only its text before the first ';' is used. For
    // example, "SESSION=abc; Path=/" yields "SESSION=abc".
    if (cookie != null) {
      String[] cookies = cookie.split(";");
      // Saves when nothing is stored yet or the pair differs from the stored one, and only if the
      // pair contains "SESSION=". Other cookies are ignored.
      if (UcSpConfig.getInstance().getSession() == null ||
              !TextUtils.equals(cookies[0], UcSpConfig.getInstance().getSession())) {
        if (cookies[0].contains("SESSION=")) {
          UcSpConfig.getInstance().saveSession(cookies[0]);
        }
      }
    }

    // Non-2xx responses are only logged here and are still returned to the caller.
    if (!response.isSuccessful()) {
      Log.e("net error->code:", response.code() +
              "\r\nurl:" + authenticatedRequest.url().toString());
    }
    return response;
  }

}
