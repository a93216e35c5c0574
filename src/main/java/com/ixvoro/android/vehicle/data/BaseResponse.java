/*
 * Generic Gson response envelope. It carries a success flag, a code, message text, and the payload
 * under one of four keys: a single object ("vo" or "data") or a list ("voList" or "pageList").
 * HttpApi.getMessage calls getMsg() when success is false.
 */
package com.ixvoro.android.vehicle.data;

import com.ixvoro.android.vehicle.common.CommonKt;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class BaseResponse<T> {

    @SerializedName("success")
    private boolean success;

    @SerializedName("code")
    private String code;
    @SerializedName("message")
    private String message;
    @SerializedName("messages")
    private List<String> messages;
    /**
     * The key "vo" fills data, while the key "data" fills dataRes, so the getter names do not
     * match the JSON keys.
     */
    @SerializedName("vo")
    private T data;

    @SerializedName("data")
    private T dataRes;

    @SerializedName("voList")
    private List<? extends T> dataList;

    @SerializedName("pageList")
    private List<? extends T> pageList;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public List<T> getDataList() {
        return (List<T>) dataList;
    }

    public T getDataRes() {
        return dataRes;
    }

    public String getMessage() {
        return message;
    }

    public List<String> getMessages() {
        return messages;
    }

    public String getMsg() {
        // Picks the first non-empty source: message, then the messages list joined with newlines,
        // then the literal "SERVER ERROR". For example, messages ["a", "b"] give "a\nb", with no
        // trailing newline.
        String msg = "";
        if (CommonKt.appManager().kit().isNonEmpty(message)) {
            msg = message;
        } else if (CommonKt.appManager().kit().isNonEmpty(messages)) {
            int index = 0;
            for (String item : messages) {
                msg += item;
                // A newline is added only between items, so a one-item list returns just that
                // item.
                if (index != messages.size() - 1) {
                    msg += "\n";
                }
                index++;
            }
        } else {
            msg = "SERVER ERROR";
        }
        return msg;
    }

    public List<T> getPageList() {
        // This is an unchecked cast, as in getDataList, so the list should only be read.
        return (List<T>) pageList;
    }

    public boolean getSuccess() {
        return success;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setDataList(List<? extends T> dataList) {
        this.dataList = dataList;
    }

    public void setDataRes(T dataRes) {
        this.dataRes = dataRes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public void setPageList(List<? extends T> pageList) {
        this.pageList = pageList;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
