/*
 * Outgoing feedback payload that Gson writes under the @SerializedName keys: a score, free-text
 * fields and a user id. page and app already hold "FeedbackActivity" and "express", so a caller
 * that sets neither still sends both. Only setPage and setApp reject null. The other strings start
 * null and, under Gson's default settings, are left out of the JSON while null.
 */
package com.ixvoro.android.vehicle.data.setting;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackRequest {
    /**
     * score is a primitive int, so it is 0 when never set and is still written as 0.
     */
    @SerializedName("score")
    private int score;

    public final int getScore() {
        return score;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    @SerializedName("component")
    private String component;

    public final String getComponent() {
        return component;
    }

    public final void setComponent(String component) {
        this.component = component;
    }

    @SerializedName("detail")
    private String detail;

    public final String getDetail() {
        return detail;
    }

    public final void setDetail(String detail) {
        this.detail = detail;
    }

    /**
     * submitTime is a plain string, and no date format is enforced here.
     */
    @SerializedName("submitTime")
    private String submitTime;

    public final String getSubmitTime() {
        return submitTime;
    }

    public final void setSubmitTime(String submitTime) {
        this.submitTime = submitTime;
    }

    @SerializedName("userId")
    private String userId;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("page")
    private String page = "FeedbackActivity";

    public final String getPage() {
        return page;
    }

    public final void setPage(String page) {
        Intrinsics.checkNotNullParameter(page, "<set-?>");
        this.page = page;
    }

    @SerializedName("app")
    private String app = "express";

    public final String getApp() {
        return app;
    }

    public final void setApp(String app) {
        Intrinsics.checkNotNullParameter(app, "<set-?>");
        this.app = app;
    }
}
