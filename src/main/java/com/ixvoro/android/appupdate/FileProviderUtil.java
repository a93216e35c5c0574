package com.ixvoro.android.appupdate;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Shares the downloaded APK (under files/) with the package installer. Being a provider it is
 * created at start-up, which is where AppUpdate gets its context.
 */
public class FileProviderUtil extends FileProvider {

    @Override
    public boolean onCreate() {
        AppUpdate.init(getContext());
        return super.onCreate();
    }

    public static Uri getUriFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".appupdate.provider", file);
        }
        return Uri.fromFile(file);
    }
}
