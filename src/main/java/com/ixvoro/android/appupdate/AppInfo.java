package com.ixvoro.android.appupdate;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * The update server's reply to a check: whether there is a newer APK, how to fetch it (full file or
 * a bsdiff patch against the installed one) and the MD5s that the downloaded files must match.
 */
public class AppInfo {
    public boolean hasUpdate;
    public boolean forceUpdate;
    public String  description;
    public String  apkFileName;
    public String  apkFileMD5;
    public String  patchFileName;
    public String  patchFileMD5;

    /** Returns null when the reply is not an AppInfo JSON object. */
    public static AppInfo create(String json) {
        try {
            return new Gson().fromJson(json, AppInfo.class);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
