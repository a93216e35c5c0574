/*
 * Describes one image with three JSON-mapped strings that cannot be set to null, plus a path
 * field. SealPhoto holds one of these as photoInfoVo.
 */
package com.ixvoro.android.vehicle.data.task;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * name, uuid and requestUrl default to "", and their setters go through Intrinsics.checkNotNullParameter.
 */
public final class Image {
    @SerializedName("name")
    private String name = "";

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    @SerializedName("uuid")
    private String uuid = "";

    public final String getUuid() {
        return uuid;
    }

    public final void setUuid(String uuid) {
        Intrinsics.checkNotNullParameter(uuid, "<set-?>");
        this.uuid = uuid;
    }

    @SerializedName("requestUrl")
    private String requestUrl = "";

    public final String getRequestUrl() {
        return requestUrl;
    }

    public final void setRequestUrl(String requestUrl) {
        Intrinsics.checkNotNullParameter(requestUrl, "<set-?>");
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
