/*
 * Shares app files with other apps as content URIs. Because a content provider is created when the
 * app process starts, it also initializes BestKit there with the application context.
 */
package com.ixvoro.android.kit.view;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.ixvoro.android.kit.core.BestKit;

import java.io.File;

/**
 * 文件共享，应用启动时初始化工具集
 */
public class BestProvider extends FileProvider {

    /**
     * authority为"包名.kit.provider"
     */
    public static Uri getUriFile(Context context, File file) {
        // The authority built here must match the provider's declaration in the manifest, or
        // getUriForFile throws.
        return getUriForFile(context, context.getPackageName() + ".kit.provider", file);
    }

    @Override
    public boolean onCreate() {
        BestKit.init(getContext().getApplicationContext());
        return super.onCreate();
    }

}
