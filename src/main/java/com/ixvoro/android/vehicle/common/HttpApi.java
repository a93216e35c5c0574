/*
 * Base class for typed HTTP calls built on Http<T>. A subclass sets a path with url(), collects
 * parameters with add(), and a request builder turns them into a JSON POST, a url-encoded form, a
 * multipart form or a GET query. Every request carries the login token and a fixed zone header.
 * All instances share one OkHttpClient, and the base URL comes from an environment table that only
 * dev builds fill beyond production. Results come back through LiveData, and getMessage turns
 * failures or an unsuccessful BaseResponse into user-facing text, which toast() shows.
 */
package com.ixvoro.android.vehicle.common;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.ixvoro.android.kit.tool.http.Http;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.login.LoginResponse;
import com.google.gson.internal.LinkedTreeMap;

import java.io.File;
import java.net.SocketTimeoutException;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpApi<T> extends Http<T> {

    public static final String SERVER_PUB = "生产环境";
    public static final String SERVER_UAT = "uat环境";
    public static final String SERVER_TEST = "test环境";
    public static final String SERVER_DEV = "dev环境";
    public static final String BEST_PUB = "https://prod.host.example";
    public static final String BEST_UAT = "https://uat.host.example";
    public static final String BEST_TEST = "http://test.host.example";
    public static final String BEST_DEV = "http://10.67.166.112:8082";
    /**
     * Seconds, applied separately to connect, read and write on the shared client. A phase that
     * stalls longer fails, and a SocketTimeoutException failure is reported by getMessage as the
     * timeout text.
     */
    static final int TIMEOUT = 10;

    public static final String MODIFY_PASSWORD_CODE = "10003";

    /**
     * Maps an environment label to its base URL and keeps insertion order. It must stay declared
     * above the static block, because static initializers run top to bottom and the block would
     * otherwise put into a null map.
     */
    private static final LinkedHashMap<String, String> SERVERS = new LinkedHashMap<>();
    static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    static final MediaType FORM_URLENCODE = MediaType.parse("application/x-www-form-urlencoded; charset=utf-8");

    static {
        // Runs once at class load, so the build type read here fixes the table for the life of the
        // process; non-dev builds hold only the production entry.
        if (AppManager.get().isDev()) {
            SERVERS.put(SERVER_DEV, BEST_DEV);
            SERVERS.put(SERVER_TEST, BEST_TEST);
            SERVERS.put(SERVER_UAT, BEST_UAT);
        }
        SERVERS.put(SERVER_PUB, BEST_PUB);
    }

    /**
     * One client is handed to every instance by the constructor, so the connection pool and the
     * timeouts are common to all calls.
     */
    private static final OkHttpClient HTTP_CLIENT = newOkHttpBuilder()
            .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
            .build();

    private static final String Authorization = "Authorization";
    private static final String systemType = "systemType";
    private static final String systemVersion = "systemVersion";
    private static final String langtype = "lang-type";
    private static final String appVersion = "appVersion";
    private static final String appPackage = "appPackage";
    private static final String zone = "zone";
    private static final String user = "user";
    private static final String uuid = "uuid";
    private static final String clientTime = "clientTime";

    /**
     * Parameters from add() in insertion order; putting an existing key replaces its value without
     * moving it. Every request builder below iterates this map.
     */
    private LinkedTreeMap<String, Object> requestBody = new LinkedTreeMap<>();
    /**
     * Relative path, kept only for the log lines in getRequest and getGetRequest.
     */
    private String path;
    private String errorMessage;

    HttpApi() {
        setHttpClient(HTTP_CLIENT);
    }


    /**
     * True for HTTP 401 or 403, the same pair that getMessage reports as a token error.
     */
    private boolean isTokenError() {
        if (getCode() == 401 || getCode() == 403) {
            return true;
        } else {
            return false;
        }
    }

    static OkHttpClient.Builder newOkHttpBuilder() {
        return new OkHttpClient.Builder();
    }

    @Override
    protected HttpApi<T> add(String name, Object value) {
        requestBody.put(name, value);
        // Returning this lets calls chain, e.g. url(path).add("id", 5).add("name", "a").
        return this;
    }

    Request.Builder addCommonHeader() {
        // Starts from the base builder, which already holds the URL set by url(). getUserData() is
        // dereferenced directly, so a null user data object throws NullPointerException here.
        Request.Builder builder = getRequestBuilder();
        LoginResponse userData = AppManager.get().getUserData();
        builder.header(Authorization, kit().string().toNonNull(userData.getToken()));
        builder.header(zone, "BEX");
        return builder;
    }

    public LiveData<HttpApi<T>> asyncHttp() {
        final MutableLiveData<HttpApi<T>> liveData = new MutableLiveData<>();

        // MutableLiveData.setValue may only be called on the main thread, so the enqueue callback
        // has to run there. Observers receive the whole call object and read its code, result and
        // message from it.
        super.enqueue(new Runnable() {
            @Override
            public void run() {

                liveData.setValue(HttpApi.this);
            }
        });
        return liveData;
    }

    public LiveData<T> asyncResult() {
        final MutableLiveData<T> liveData = new MutableLiveData<>();
        super.enqueue(new Runnable() {
            @Override
            public void run() {
                // The result is published before the toast, and toast() fires on every completion,
                // success included, with whatever getMessage returns.
                liveData.setValue(getResult());
                toast();
            }
        });
        return liveData;
    }

    public String getBaseUrl() {
        String hostName;
        // 需要在这里进行判断是否是正式环境 如果是 则直接使用正式url
        if (AppManager.get().isDev()) {  // 只有测试版才能选择 环境
            hostName = AppManager.get().getHostName(); // 选择环境
        } else {
            hostName = HttpApi.SERVER_PUB;
        }
        // A JVM system property named vehicle.server overrides the table; otherwise the label is
        // looked up, e.g. a release build always uses SERVER_PUB and gets BEST_PUB. A label
        // missing from SERVERS with no property set gives null.
        return System.getProperty("vehicle.server", SERVERS.get(hostName));
    }

    /**
     * Parameters from add() join the URL's query: strings as-is, other values as their JSON text.
     */
    protected Request getGetRequest() {
        Request.Builder builder = addCommonHeader();
        String json = toJson(requestBody);
        kit().log(path, json);
        // builder.build() requires url() to have been called first, otherwise OkHttp throws. The
        // existing URL is extended, so parameters are appended after any query already in the
        // path.
        HttpUrl.Builder url = builder.build().url().newBuilder();
        for (String key : requestBody.keySet()) {
            Object obj = requestBody.get(key);
            // Example: add("name", "a") becomes ?name=a, while a non-string value is sent as the
            // text toJson returns for it.
            url.addQueryParameter(key, obj instanceof String ? (String) obj : toJson(obj));
        }
        return builder.url(url.build()).build();
    }

    public String getMessage() {
        // Failure branch, checked in order: token codes first, then a timeout, then the stored
        // error text, or the generic server-error text when that is empty.
        if (!isSuccess()) {
            if (getCode() == 401 || getCode() == 403) {
                return AppManager.get().getString(R.string.http_token_error);
            }
            if (getFailure() instanceof SocketTimeoutException) {
                return AppManager.get().getString(R.string.http_time_out);
            }
            return TextUtils.isEmpty(errorMessage) ? AppManager.get().getString(R.string.http_server_error) : errorMessage;
        } else {
            // Success branch: a null parsed body gives the data-error text and a BaseResponse with
            // success false gives its getMsg(). Anything else returns null, meaning there is
            // nothing to report.
            if (getResult() == null) {
                return AppManager.get().getString(R.string.http_data_error);
            } else if (getResult() instanceof BaseResponse) {
                if (((BaseResponse) getResult()).getSuccess() != Boolean.TRUE) {
                    return ((BaseResponse) getResult()).getMsg();
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    protected Request getMultipartFormRequest() {
        Request.Builder builder = addCommonHeader();

        // Form-data multipart: strings become text parts, File values become file parts named
        // after the file, and any other value is sent as JSON text.
        MultipartBody.Builder multipartBuilderBody = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (String key : requestBody.keySet()) {
            Object obj = requestBody.get(key);
            if (obj instanceof String) {
                multipartBuilderBody.addFormDataPart(key, (String) obj);
            } else if (obj instanceof File) {
                File file = (File) obj;
                // Every file is labelled image/jpg, whatever its real type. This local shadows the
                // field only inside this branch; the loop still reads the field.
                RequestBody requestBody = RequestBody.create(MediaType.parse("image/jpg"), file);
                multipartBuilderBody.addFormDataPart(key, file.getName(), requestBody);
            } else {
                multipartBuilderBody.addFormDataPart(key, toJson(obj));
            }
        }
        builder.post(multipartBuilderBody.build());
        return builder.build();
    }

    protected Request getPostFormRequest() {
        Request.Builder builder = addCommonHeader();
        // Uses the same value encoding as the GET query, sent as a url-encoded POST body to the
        // URL from url(). Unlike getRequest, it writes no log line.
        FormBody.Builder formBody = new FormBody.Builder();
        for (String key : requestBody.keySet()) {
            Object obj = requestBody.get(key);
            if (obj instanceof String) {
                formBody.add(key, (String) obj);
            } else {
                formBody.add(key, toJson(obj));
            }
        }
        builder.post(formBody.build());
        return builder.build();
    }

    protected Request getPostFormRequest(String url) {
        Request.Builder builder = addCommonHeader();
        FormBody.Builder formBody = new FormBody.Builder();
        for (String key : requestBody.keySet()) {
            Object obj = requestBody.get(key);
            if (obj instanceof String) {
                formBody.add(key, (String) obj);
            } else {
                formBody.add(key, toJson(obj));
            }
        }
        // The given absolute url replaces the one set through url(), so no environment base is
        // applied.
        builder.post(formBody.build()).url(url);
        return builder.build();
    }

    @Override
    protected Request getRequest() {
        Request.Builder builder = addCommonHeader();
        String body = toJson(requestBody);
        kit().log(path, body);
        // This is the default request for the base class: the whole parameter map as one JSON
        // object, keys in add() order.
        builder.post(RequestBody.create(JSON, body));
        return builder.build();
    }


    @Override
    protected T parseResponse(Response response) throws Exception {
        // AppManager sees the raw response before the base class parses it into T.
        AppManager.get().processResponse(response);
        return super.parseResponse(response);
    }

    String toJson(Object obj) {
        return AppManager.get().toJson(obj);
    }

    public void toast() {
        AppManager.get().toast(getMessage());
    }

    @Override
    protected HttpApi<T> url(String path) {
        // The bare path is stored for logging, and the base URL is resolved now. An environment
        // switched later only affects calls built after that switch.
        this.path = path;
        super.url(getBaseUrl() + path);
        return this;
    }

    protected HttpApi<T> url(String baseUrl, String path) {
        this.path = path;
        // This overload bypasses both the environment table and the system property.
        super.url(baseUrl + path);
        return this;
    }
}
