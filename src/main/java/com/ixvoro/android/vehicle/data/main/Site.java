package com.ixvoro.android.vehicle.data.main;

import com.google.gson.annotations.SerializedName;

import g.i.b.g_2;

/**
 * String fields default to "" and their setters go through g_2.b. lockVersion is boxed and stays
 * null when its key is absent, so check it before unboxing.
 */
public final class Site {
    @SerializedName("name")
    private String name = "";

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        g_2.b(name, "<set-?>");
        this.name = name;
    }

    @SerializedName("code")
    private String code = "";

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        g_2.b(code, "<set-?>");
        this.code = code;
    }

    /**
     * "uniqueCode" is a separate key from "code", and both are kept.
     */
    @SerializedName("uniqueCode")
    private String uniqueCode = "";

    public final String getUniqueCode() {
        return uniqueCode;
    }

    public final void setUniqueCode(String uniqueCode) {
        g_2.b(uniqueCode, "<set-?>");
        this.uniqueCode = uniqueCode;
    }

    @SerializedName("lockVersion")
    private Integer lockVersion;

    public final Integer getLockVersion() {
        return lockVersion;
    }

    public final void setLockVersion(Integer lockVersion) {
        this.lockVersion = lockVersion;
    }
}
