/*
 * Keeps one app-wide instance holding the signed-in user record, the zone, the chosen site, the
 * API client and a loading dialog, plus shared helpers for strings, toasts, images, JSON and
 * dates. init must run first: it keeps the application context and reads the stored user and zone
 * from the private "user" preferences. Later saves write them back as JSON. Login, logout,
 * password change and token errors each end by rewriting the stored user record. processResponse
 * posts a token-error event to mainData, which screens observe.
 */
package com.ixvoro.android.vehicle.common;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.ixvoro.android.encrypt.Rsa;
import com.ixvoro.android.kit.core.BestKit;
import com.ixvoro.android.kit.view.BestFragment;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.data.login.LoginResponse;
import com.ixvoro.android.vehicle.data.login.ZoneResponse;
import com.ixvoro.android.vehicle.data.main.Site;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.ixvoro.android.vehicle.view.fragment.login.LoginFragment;
import com.ixvoro.android.vehicle.view.fragment.main.MainFragment;
import com.ixvoro.android.vehicle.view.widget.ViewTarget;
import com.test.sdklibrary.config.SdkConfigurator;

import org.joda.time.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Response;

/**
 * The app's singleton: session, zone, current site, host choice, shared helpers and the event
 * channel (mainData) the screens observe.
 */
public final class AppManager {

    /**
     * The server's RSA public key (X.509, Base64) that login passwords are encrypted with.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC8gb76Mbj+Tqk9rIqm7QyTJCzRs8MDfaYC1vZsgXyrDN9WTpALZsnyhkAHs4iw/EQEPtqyzN1TAU7H9qo85R4nBpfzkE5s2vVEor6khyC7fRb0nMYOD76hDXhnZixOuZWyMBw8B/WdKkw1wPSjQeLjbEq1tBM5LO+JIqRh8lL4EQIDAQAB";
    /**
     * These are keys inside the "user" preferences. User and zone are stored as Gson JSON; the
     * host is stored as a plain string.
     */
    private static final String KEY_USER = "user_data";
    private static final String KEY_ZONE = "zone";
    private static final String KEY_HOST = "host_name";

    /**
     * Created eagerly when the class loads; get() always returns this one instance.
     */
    private static final AppManager INSTANCE = new AppManager();

    private final Gson gson = new Gson();
    /**
     * Typed as Object so that different event values, such as the token-error event, can share one
     * channel.
     */
    private final MutableLiveData<Object> mainData = new MutableLiveData<>();
    private Context context;
    private VehicleApi httpApi;
    private LoginResponse userData;
    private ZoneResponse zone;
    private Site currentSite;
    private ProgressDialog loadingDialog;
    /**
     * True while a login page opened by tokenError is showing, so repeated token errors open only
     * one page. A successful login or the page's result clears it.
     */
    private boolean reLogin;

    public static AppManager get() {
        return INSTANCE;
    }

    /**
     * Loads the stored session and sets up the login SDK; emits once everything is ready.
     */
    public LiveData<Boolean> init(Application application) {
        // The application context is kept, not an activity, so this long-lived object does not
        // hold on to a screen.
        context = application.getApplicationContext();
        reLogin = false;
        // The SDK's debug mode follows the same dev switch as host selection.
        SdkConfigurator.getInstance().init(application, "VEHICLE", "vehicle", 0)
                .setChannelId("vehicle").setProductId("wx-vehicle").setDebugMode(isDev());
        // A missing key yields null here; getUserData and getZone later replace null with an empty
        // object.
        userData = fromJson(getUserPreferences().getString(KEY_USER, null), LoginResponse.class);
        zone = fromJson(getUserPreferences().getString(KEY_ZONE, null), ZoneResponse.class);
        MutableLiveData<Boolean> ready = new MutableLiveData<>();
        // The value is set before returning, so an observer receives true as soon as it
        // subscribes.
        ready.setValue(true);
        return ready;
    }

    public Context getContext() {
        // Before init, this falls back to BestKit's context, which BestProvider sets when the
        // process starts.
        return context != null ? context : kit().getContext();
    }

    /**
     * A dev build (the "vehicle.dev" setting) may switch between the hosts.
     */
    public boolean isDev() {
        // Boolean.getBoolean reads a JVM system property. It is true only when the property equals
        // "true", ignoring case; an unset property gives false.
        return Boolean.getBoolean("vehicle.dev");
    }

    public String getHostName() {
        if (!isDev()) {
            return HttpApi.SERVER_PUB;
        }
        // Dev builds use the stored choice, which defaults to the dev server until one is picked.
        return getUserPreferences().getString(KEY_HOST, HttpApi.SERVER_DEV);
    }

    public void showIpChoose(BestFragment fragment, final Observer<String> observer) {
        if (!isDev()) {
            return;
        }
        // The dialog's which index selects from this array, so the array order is the order shown.
        final String[] hosts = {HttpApi.SERVER_DEV, HttpApi.SERVER_TEST, HttpApi.SERVER_UAT, HttpApi.SERVER_PUB};
        fragment.newDialogBuilder()
                .setItems(hosts, (dialog, which) -> {
                    // The host is saved before notifying, so an observer that calls getHostName
                    // already sees the new host.
                    getUserPreferences().edit().putString(KEY_HOST, hosts[which]).apply();
                    observer.onChanged(hosts[which]);
                })
                .show();
    }

    public VehicleApi getHttpApi() {
        // Built on first use and reused afterwards.
        if (httpApi == null) {
            httpApi = new VehicleApi();
        }
        return httpApi;
    }

    public LoginResponse getUserData() {
        if (userData == null) {
            userData = new LoginResponse();
        }
        return userData;
    }

    public void saveUserData(LoginResponse data) {
        // Null becomes an empty record. Both flags are cleared because a freshly saved login is an
        // active session.
        userData = data != null ? data : new LoginResponse();
        userData.setLogout(false);
        userData.setTokenError(false);
        storeUserData();
    }

    private void storeUserData() {
        // Writes the whole record as JSON; apply returns at once and finishes the disk write in
        // the background.
        getUserPreferences().edit().putString(KEY_USER, toJson(getUserData())).apply();
    }

    /**
     * Signs in with the app's own account (re-login after a token error).
     */
    public void login(ViewFragment fragment, final String loginName, final String password, final Observer<Boolean> observer) {
        // The fragment is the lifecycle owner, so the result is not delivered after the fragment
        // is destroyed.
        getHttpApi().login(loginName, password).asyncResult().observe(fragment.getFragment(), response -> {
            // A null or unsuccessful response gives null. On success getData is used, and
            // getDataRes is the fallback when it is null.
            LoginResponse data = response == null || !response.getSuccess() ? null
                    : response.getData() != null ? response.getData() : response.getDataRes();
            // A reply without a token counts as a failed login.
            if (data == null || TextUtils.isEmpty(data.getToken())) {
                observer.onChanged(false);
                return;
            }
            // The name and password are kept with the session so that clearData can preserve them.
            data.setUserName(loginName);
            data.setPassword(password);
            saveUserData(data);
            // Clearing the guard lets a later token error open the login page again.
            reLogin = false;
            observer.onChanged(true);
        });
    }

    public void clearData() {
        // Only the user name and password survive; the token, the flags and every other field are
        // dropped before the record is stored.
        LoginResponse data = new LoginResponse();
        data.setUserName(getUserData().getUserName());
        data.setPassword(getUserData().getPassword());
        userData = data;
        storeUserData();
    }

    public String encryptByPublicKey(String text) {
        return Rsa.encrypt(text, PUBLIC_KEY);
    }

    /**
     * Ends the session on the server and here, then starts over at the SDK login.
     */
    public void logout(final ViewFragment fragment) {
        // The context is captured before the request because the fragment exits before
        // MainFragment is shown with it.
        final Context ctx = getContext();
        getHttpApi().logout().asyncResult().observe(fragment.getFragment(), response -> {
            // This runs for any response, including null or failure, so the local session ends
            // even if the server call failed.
            getUserData().setToken("");
            getUserData().setLogout(true);
            storeUserData();
            currentSite = null;
            fragment.exit();
            new MainFragment().show(ctx);
        });
    }

    /**
     * The password was changed: the new one is kept and the user signs in again with it.
     */
    public void modifyPassword(ViewFragment fragment) {
        // requireView throws if the fragment has no view, so this must run while the fragment is
        // shown.
        EditText newPassword = fragment.requireView().findViewById(R.id.vNewPassword);
        getUserData().setPassword(newPassword.getText().toString().trim());
        // Handled as a token error: the token is dropped and the login page asks the user to sign
        // in with the new password.
        tokenError(fragment);
    }

    /**
     * The token is no longer accepted: the in-app login page asks for the password again.
     */
    public void tokenError(ViewFragment fragment) {
        getUserData().setToken("");
        getUserData().setTokenError(true);
        // The record is stored before the guard check, so it is updated even when a login page is
        // already open.
        storeUserData();
        if (reLogin) {
            return;
        }
        reLogin = true;
        // When the fragment has no activity, the page is shown with the application context
        // instead.
        new LoginFragment().setFragmentResult(result -> reLogin = false).show(fragment.getActivity() != null ? fragment.getActivity() : getContext());
    }

    /**
     * Runs on the OkHttp thread for every response before its body is parsed.
     */
    public void processResponse(Response response) {
        // Both unauthorized (401) and forbidden (403) responses count as token errors.
        if (response.code() == 401 || response.code() == 403) {
            // postValue hands the value to the main thread, which is needed when called from a
            // network thread; setValue would throw there.
            mainData.postValue(CommonKt.EVENT_APP_TOKEN_ERROR);
        }
    }

    public MutableLiveData<Object> getMainData() {
        return mainData;
    }

    public void setMainData(Object data) {
        // setValue delivers the value at once but must be called on the main thread.
        mainData.setValue(data);
    }

    public ZoneResponse getZone() {
        if (zone == null) {
            zone = new ZoneResponse();
        }
        return zone;
    }

    public void saveZone(ZoneResponse zone) {
        this.zone = zone;
        // A null zone is stored as the JSON text null, which reads back as null.
        getUserPreferences().edit().putString(KEY_ZONE, toJson(zone)).apply();
    }

    public Site getCurrentSite() {
        return currentSite;
    }

    public void setCurrentSite(Site site) {
        currentSite = site;
    }

    public SharedPreferences getUserPreferences() {
        // MODE_PRIVATE keeps the file readable only by this app.
        return getContext().getSharedPreferences("user", Context.MODE_PRIVATE);
    }

    /**
     * A new, unique .jpg file under the app's files, where the camera app may write.
     */
    public File generateImagePath() {
        // mkdirs returns false when the folder already exists; the result is not needed.
        File dir = new File(getContext().getFilesDir(), "images");
        dir.mkdirs();
        // A random UUID name keeps each new file distinct.
        return new File(dir, UUID.randomUUID() + ".jpg");
    }

    public boolean saveBitmap(String path, Bitmap bitmap) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // Saves as JPEG at quality 90. The stream is closed either way, and any exception is
            // logged and returns false.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (Exception e) {
            kit().log(e);
            return false;
        }
    }

    public String getString(int resId) {
        return getContext().getString(resId);
    }

    public String format(int resId, Object... args) {
        return getContext().getString(resId, args);
    }

    public void toast(String msg) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

    public void showLoadingView(Activity activity, String msg, boolean cancelable) {
        // Any earlier dialog is closed first, so only one is tracked and none is left open.
        dismissLoadingView();
        // Shows an indeterminate spinner; cancelable decides whether the back key can close it.
        loadingDialog = ProgressDialog.show(activity, null, msg, true, cancelable);
    }

    public void dismissLoadingView() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void loadViewImage(View view, String url) {
        Glide.with(view).load(url).into(new ViewTarget(view));
    }

    public String toJson(Object obj) {
        return gson.toJson(obj);
    }

    private <T> T fromJson(String json, Class<T> type) {
        // Null text gives null; malformed JSON makes Gson throw.
        return json == null ? null : gson.fromJson(json, type);
    }

    public String formatTime(DateTime time, String pattern) {
        // A null time gives an empty string; the pattern uses Joda-Time syntax.
        return time == null ? "" : time.toString(pattern);
    }

    public String formatDate(Date date) {
        // Formats as 24-hour time to the minute in the device's default locale. A new formatter is
        // made per call, so none is shared across threads, which SimpleDateFormat does not
        // support.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(date);
    }

    public BestKit kit() {
        return BestKit.get();
    }
}
