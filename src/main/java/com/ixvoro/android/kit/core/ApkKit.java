/*
 * Reads the installed package's signing certificates from the PackageManager and returns only the
 * first one.
 */
package com.ixvoro.android.kit.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

/**
 * 安装包信息
 */
public class ApkKit {

    ApkKit() {
    }

    public Signature getSignature(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // A missing or empty array gives null rather than throwing; with several signers only
            // index 0 is returned.
            return signatures == null || signatures.length == 0 ? null : signatures[0];
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

}
