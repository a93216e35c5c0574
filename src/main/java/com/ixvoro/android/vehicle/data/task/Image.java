package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

import g.i.b.g_2;

/**
 * name, uuid and requestUrl default to "", and their setters go through g_2.b.
 */
public final class Image {
    @SerializedName("name")
    private String name = "";

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        g_2.b(name, "<set-?>");
        this.name = name;
    }

    @SerializedName("uuid")
    private String uuid = "";

    public final String getUuid() {
        return uuid;
    }

    public final void setUuid(String uuid) {
        g_2.b(uuid, "<set-?>");
        this.uuid = uuid;
    }

    @SerializedName("requestUrl")
    private String requestUrl = "";

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        g_2.b(requestUrl, "<set-?>");
        this.requestUrl = requestUrl;
    }

    private String path;

    public final String getPath() {
        return path;
    }

    public final void setPath(String path) {
        this.path = path;
    }
}
