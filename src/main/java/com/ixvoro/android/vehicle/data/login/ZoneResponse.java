/*
 * Holds a Gson-mapped zone record with a name, a code and a boxed lockVersion. zoneName and
 * zoneCode start as "" and their setters reject null, while lockVersion stays null until it is set
 * or deserialized. equals and hashCode both look only at the name and code, so zones that differ
 * only in lockVersion match each other in hash sets and maps.
 */
package com.ixvoro.android.vehicle.data.login;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ZoneResponse {
    @SerializedName("zoneName")
    private String zoneName = "";

    public final String getZoneName() {
        return zoneName;
    }

    public final void setZoneName(String zoneName) {
        Intrinsics.checkNotNullParameter(zoneName, "<set-?>");
        this.zoneName = zoneName;
    }

    @SerializedName("zoneCode")
    private String zoneCode = "";

    public final String getZoneCode() {
        return zoneCode;
    }

    public final void setZoneCode(String zoneCode) {
        Intrinsics.checkNotNullParameter(zoneCode, "<set-?>");
        this.zoneCode = zoneCode;
    }

    @SerializedName("lockVersion")
    private Integer lockVersion;

    public final Integer getLockVersion() {
        return lockVersion;
    }

    public final void setLockVersion(Integer lockVersion) {
        this.lockVersion = lockVersion;
    }

    /**
     * Equality depends only on zoneName and zoneCode, so two zones that differ only in lockVersion
     * compare equal, and hashCode follows the same two fields. A null or non-ZoneResponse argument
     * gives false.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof ZoneResponse)) {
            return false;
        }
        // Intrinsics.areEqual counts two nulls as equal and otherwise calls equals, so a field
        // left null still compares without throwing.
        if (!Intrinsics.areEqual(this.zoneName, ((ZoneResponse) obj).zoneName) || !Intrinsics.areEqual(this.zoneCode, ((ZoneResponse) obj).zoneCode)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // This hashes the same two fields that equals checks, which keeps the equals/hashCode
        // contract. For example, ("A", "1", lockVersion 3) and ("A", "1", lockVersion 7) give the
        // same hash.
        return Objects.hash(zoneName, zoneCode);
    }
}
