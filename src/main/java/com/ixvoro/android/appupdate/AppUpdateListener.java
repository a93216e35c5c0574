package com.ixvoro.android.appupdate;

/**
 * Progress of an update check and download; AppUpdate calls these on the main thread.
 */
public interface AppUpdateListener {
    void onCheckStart();

    void onCheckSuccess(boolean hasUpdate);

    void onCheckFail(String message, Throwable throwable);

    void onDownloadStart();

    void onDownloadProgress(long progress);

    void onDownloadSuccess();

    void onDownloadFail(String message, Throwable throwable);
}
