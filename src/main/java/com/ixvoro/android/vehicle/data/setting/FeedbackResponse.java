/*
 * Reads back the same seven keys as FeedbackRequest, with the same types and defaults, so a
 * response maps field for field. When Gson fills it, the implicit no-arg constructor runs the
 * field initializers. As a result, page and app keep "FeedbackActivity" and "express" if those
 * keys are absent.
 */
package com.ixvoro.android.vehicle.data.setting;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class FeedbackResponse {
    /**
     * score reads 0 both when the key is absent and when the value sent is 0, and nothing here
     * tells the two apart.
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
