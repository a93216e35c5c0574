/*
 * Lazily created singleton over one private SharedPreferences file. It stores the user code,
 * username, password and session encrypted with Encrypt under one fixed key, and stores the
 * selected server base URL as plain text. Every encrypted value takes the same round trip: savers
 * encrypt only non-empty input and write with apply, and readers decrypt only non-empty stored
 * text. The encrypted readers and writers catch their own failures instead of throwing. The first
 * getInstance call needs UcConstants.application to be set, because the constructor opens the
 * preferences file through it.
 */
package com.test.sdklibrary.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ixvoro.android.encrypt.Encrypt;
import com.test.sdklibrary.config.UcConstants;

/**
 * Shared-preference configurations configure
 **/
public class UcSpConfig {
    private static final String TAG = "UcSpConfig";
    /**
     * Volatile, so the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private volatile static UcSpConfig instance;

    /**
     * Used by every Encrypt call here, so each getter decrypts with the same key its matching
     * saver encrypted with.
     */
    private static final String SHARE_ENCRYPT_KEY = "uc_encryptkey";

    /**
     * Holds the user code; the username has its own entry under KEY_USERNAME.
     */
    private static final String KEY_BEST_USERNAME = "uc_key_best_username";
    private static final String KEY_PASSWORD = "uc_key_password";
    private static final String KEY_SERVER_BASE_URL = "key_server_base_url";
    private static final String KEY_SESSION = "key_session";
    private static final String KEY_USERNAME = "uc_key_username";

    private SharedPreferences prefs = null;

    private UcSpConfig() {
        prefs = UcConstants.application.getSharedPreferences("UcLoginShare", Context.MODE_PRIVATE);
    }

    public static UcSpConfig getInstance() {
        // The unlocked check skips locking once the instance exists, and the second check inside
        // the lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (UcSpConfig.class) {
                if (instance == null) {
                    instance = new UcSpConfig();
                }
            }
        }
        return instance;
    }

    /**
     * Gets user code.
     *
     * @return the user code
     */
    public String getUserCode() {
        try {
            // An absent key reads as "", which skips decryption and is returned unchanged; null is
            // returned only when reading or decrypting throws.
            String result = prefs.getString(KEY_BEST_USERNAME, "");
            if(!TextUtils.isEmpty(result)) {
                result = Encrypt.decrypt(SHARE_ENCRYPT_KEY, result);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getUserCode error", e);
        }
        return null;
    }

    /**
     * Save user code.
     */
    public void saveUserCode(String code) {
        try {
            String encryptString = code;
            // Null or empty codes are written without encryption; SharedPreferences treats a null
            // value as removing the key, so a later read gives "". On failure nothing is written
            // and the error is only logged.
            if(!TextUtils.isEmpty(code)) {
                encryptString = Encrypt.encrypt(SHARE_ENCRYPT_KEY, code);
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a getter called right after already sees the new value.
            prefs.edit().putString(KEY_BEST_USERNAME, encryptString).apply();
        } catch (Exception e) {
            Log.e(TAG, "saveUserCode error", e);
        }
    }

    /**
     * Gets session.
     *
     * @return the session
     */
    public String getSession(){
        // Same round trip as getUserCode, but a failure returns null without logging anything.
        try {
            String result = prefs.getString(KEY_SESSION, "");
            if (!TextUtils.isEmpty(result)) {
                result = Encrypt.decrypt(SHARE_ENCRYPT_KEY, result);
            }
            return result;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Save session .
     */
    public void saveSession(String session){
        try {
            String result = session;
            if(!TextUtils.isEmpty(session)){
                result = Encrypt.encrypt(SHARE_ENCRYPT_KEY, session);
            }
            // As in saveUserCode, a null session removes the entry, and the next getSession then
            // returns "".
            prefs.edit().putString(KEY_SESSION, result).apply();
        } catch (Exception e) {
        }
    }

    public String getPassword() {
        try {
            String result = prefs.getString(KEY_PASSWORD, "");
            if(!TextUtils.isEmpty(result)) {
                result = Encrypt.decrypt(SHARE_ENCRYPT_KEY, result);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getPassword error", e);
        }
        return null;
    }

    public void savePassword(String password){
        try {
            String encryptString = password;
            if(!TextUtils.isEmpty(password)) {
                encryptString = Encrypt.encrypt(SHARE_ENCRYPT_KEY, password);
            }
            prefs.edit().putString(KEY_PASSWORD, encryptString).apply();
        } catch (Exception e) {
            Log.e(TAG, "savePassword error", e);
        }
    }

    public String getServerBaseUrl() {
        // The fallback uses the same system property and default as the first entry ServerConfig
        // puts for the build mode, so before any selection the URL matches that server.
        return prefs.getString(KEY_SERVER_BASE_URL,
                System.getProperty("uc.server", UcConstants.isDebug ? "http://ucdev.example/" : "https://account.example/"));
    }

    public void saveUsername(String username) {
        try {
            String encryptString = username;
            if(!TextUtils.isEmpty(username)) {
                encryptString = Encrypt.encrypt(SHARE_ENCRYPT_KEY, username);
            }
            prefs.edit().putString(KEY_USERNAME, encryptString).apply();
        } catch (Exception e) {
            Log.e(TAG, "saveUserCode error", e);
        }
    }

    public String getUsername() {
        try {
            String result = prefs.getString(KEY_USERNAME, "");
            if(!TextUtils.isEmpty(result)) {
                result = Encrypt.decrypt(SHARE_ENCRYPT_KEY, result);
            }
            return result;
        } catch (Exception e) {
            Log.e(TAG, "getUserCode error", e);
        }
        return null;
    }

    public void saveServerBaseUrl(String serverBaseUrl) {
        // Stored as plain text; a null value removes the key, so getServerBaseUrl returns to its
        // fallback.
        prefs.edit().putString(KEY_SERVER_BASE_URL, serverBaseUrl).apply();
    }
}
