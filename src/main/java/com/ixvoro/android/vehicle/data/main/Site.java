/*
 * Holds a Gson-mapped site record with name, code and uniqueCode strings and a lockVersion, each
 * behind a getter and setter. Unlike ZoneResponse, it defines no equals or hashCode, so two Site
 * objects with the same values compare by identity.
 */
package com.ixvoro.android.vehicle.data.main;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

/**
 * String fields default to "" and their setters go through Intrinsics.checkNotNullParameter. lockVersion is boxed and stays
 * null when its key is absent, so check it before unboxing.
 */
public final class Site {
    @SerializedName("name")
    private String name = "";

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        Intrinsics.checkNotNullParameter(name, "<set-?>");
        this.name = name;
    }

    @SerializedName("code")
    private String code = "";

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        Intrinsics.checkNotNullParameter(code, "<set-?>");
        this.code = code;
    }

    /**
     * uniqueCode is read from its own JSON key, separate from code, and nothing here relates or
     * checks the two.
     */
    @SerializedName("uniqueCode")
    private String uniqueCode = "";

    public final String getUniqueCode() {
        return uniqueCode;
    }

    public final void setUniqueCode(String uniqueCode) {
        Intrinsics.checkNotNullParameter(uniqueCode, "<set-?>");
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
