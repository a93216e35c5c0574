/*
 * Checks a remote service for a newer build of the running app, downloads it as either a full APK
 * or a binary patch applied to the installed APK, verifies it, and offers it for installation. One
 * shared instance from get() holds all state. init queues initAppInfo on a single-thread executor,
 * so checks and downloads queued later on that executor run after it. mStatus tracks the current
 * phase and blocks duplicate work. Listener callbacks are posted to the main thread. autoUpdate
 * chains a check, a download and an install dialog for the registered activities.
 */
package com.ixvoro.android.appupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.ixvoro.android.bsdiff.BsDiffJNI;
import com.ixvoro.android.bsdiff.MD5Checksum;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;
import java.util.zip.Checksum;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class AppUpdate {
    /**
     * Compared case-insensitively with the response content type to choose between the full-APK
     * path and the patch path.
     */
    private static final String ANDROID_PACKAGE = "application/vnd.android.package-archive";
    private static final String PATCH_PACKAGE   = "application/x-patch";
    /**
     * Phase codes stored in mStatus: checkUpdate, startDownload and autoUpdate skip queuing while
     * the status is checking or downloading.
     */
    private static final int    STATUS_CHECKING = 1;
    private static final int    STATUS_CHECKING_SUCCESS = 2;
    private static final int    STATUS_CHECKING_FAIL = 3;
    private static final int    STATUS_DOWNLOADING = 4;
    private static final int    STATUS_DOWNLOADING_SUCCESS = 5;
    private static final int    STATUS_DOWNLOADING_FAIL = 6;
    private static final int    STATUS_NONE = -1;
    /**
     * Volatile so the double-checked locking in get() never sees a half-built instance.
     */
    private static volatile AppUpdate defaultInstance;
    /**
     * Base address joined by plain concatenation with the check and download service paths, so it
     * needs its own trailing separator.
     */
    private String              mApiUrl = "http://www.auto-update-apk.com/check/";
    private String              mCheckUpdateUrl = "v1/ApkCheckUpdateService/ApkCheckUpdate";
    private String              mDownloadUpdateUrl = "v1/ApkCheckUpdateService/ApkDownloadUpdateFile";
    private String              mAppName;
    private String              mAppSourceDir;
    private String              mAppSourceMD5;
    private String              mPackageName;
    private String              mSiteCode;
    /**
     * CRC32 of ANDROID_ID, sent as eight hex digits; 0 when the id is unavailable.
     */
    private int                 mDeviceId;
    private int                 mAppIcon;
    private int                 mVersionCode;
    /**
     * Sub-version added to the version code as a fraction (miniVersion / 10000).
     */
    private int                 miniVersion;
    /**
     * Application context set by initAppInfo; null until init has run.
     */
    private Context             mContext;
    /**
     * Written on the executor thread as work moves through its phases, and read by the public
     * query methods on the caller's thread.
     */
    private int                 mStatus = STATUS_NONE;
    /**
     * Set by cancel(). It stops the writeFile loop and suppresses dialogs and the failure
     * notification. onCheckStart clears it again.
     */
    private boolean             isCanceled;
    /**
     * True only after initAppInfo has finished without an exception; onCheckUpdate refuses to run
     * until then.
     */
    private boolean             mInited;
    private boolean             mLoggable;
    /**
     * Parsed server reply from the latest check. It is replaced by every check, with null when the
     * reply cannot be parsed. Most download and file-name logic dereferences it.
     */
    private AppInfo             mAppInfo;
    private AppUpdateListener   listener;
    /**
     * Main-looper handler created in initAppInfo; runOnUiThread posts through it when called off
     * the main thread.
     */
    private Handler             mHandler;
    /**
     * A single thread runs init, checks and downloads one after another, so they never overlap.
     */
    private Executor            mExecutor;
    /**
     * Activities waiting for the install dialog, held weakly so that registering does not keep a
     * finished activity alive.
     */
    private ArrayList<WeakReference<Activity>> mActivities;
    /**
     * Reused task queued by checkUpdate.
     */
    final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            onCheckUpdate();
        }
    };
    /**
     * Reused task queued by startDownload.
     */
    final Runnable mDownload = new Runnable() {
        @Override
        public void run() {
            onAppDownload();
        }
    };

    /**
     * Package-private; callers obtain the shared instance through get().
     */
    AppUpdate() {
        this.mExecutor = Executors.newSingleThreadExecutor();
        this.mActivities = new ArrayList<>();
    }

    /**
     * Closes quietly: a failure while closing in a finally block cannot replace the method's real
     * result or exception.
     */
    private void close(Closeable closeable) {
        if (closeable == null)
            return;

        try {
            closeable.close();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Full-APK path. It streams the body into the private file named by getApkName, then requires
     * in turn a matching MD5, a matching signature and successful permission changes. Each failure
     * deletes the file and returns false. I/O errors propagate to onAppDownload.
     */
    private boolean downApk(Response response) throws Exception {
        log("start download apk file");
        if (!writeFile(response.body(), getApkName())) {
            log("download apk file fail");
            return false;
        }
        File apkFile = mContext.getFileStreamPath(getApkName());
        String apkMd5 = MD5Checksum.getMD5Checksum(apkFile.getAbsolutePath());
        // Case-insensitive, so upper- and lower-case hex digests from the server both match.
        if (mAppInfo.apkFileMD5.equalsIgnoreCase(apkMd5)) {
            if (!isSignedAsInstalledApp(apkFile)) {
                mContext.deleteFile(getApkName());
                log("check apk file signature fail");
                return false;
            }
            // The false ownerOnly argument grants read and execute to every user rather than only
            // this app; if either call fails the file is removed.
            if (apkFile.setExecutable(true, false) && apkFile.setReadable(true, false)) {
                return true;
            }
            mContext.deleteFile(getApkName());
            log("set apk file executable or readable fail");
            return false;
        }
        mContext.deleteFile(getApkName());
        log("check  apk file md5 fail", mAppInfo.apkFileMD5, apkMd5);
        return false;
    }

    /**
     * Patch path. It saves the patch, checks its MD5, and applies it to the installed APK to build
     * the new APK. The result must match the full-APK MD5 from the check reply, then pass the
     * signature and permission steps. Every Throwable is caught and becomes false, so
     * onAppDownload can fall back to a full download.
     */
    private boolean downDiffApk(Response response) {
        try {
            log("start download patch file");
            if (!writeFile(response.body(), mAppInfo.patchFileName)) {
                log("download patch file fail");
                return false;
            }

            File patchFile = mContext.getFileStreamPath(mAppInfo.patchFileName);
            String newMd5 = MD5Checksum.getMD5Checksum(patchFile.getAbsolutePath());
            if (mAppInfo.patchFileMD5.equalsIgnoreCase(newMd5)) {
                File newFile = mContext.getFileStreamPath(getApkName());
                // Arguments are installed APK, output APK, patch file; a return of 0 means the
                // patch was applied, and any other value is logged below.
                int result = new BsDiffJNI().bspatch(mAppSourceDir, newFile.getAbsolutePath(), patchFile.getAbsolutePath());
                if (result == 0) {
                    String newFileMd5 = MD5Checksum.getMD5Checksum(newFile.getAbsolutePath());
                    if (newFileMd5.equalsIgnoreCase(mAppInfo.apkFileMD5)) {
                        // The patch is no longer needed once the rebuilt APK's digest matches; a
                        // failed delete is only logged and does not fail the update.
                        if (!patchFile.delete()) {
                            log("patch file delete fail");
                        }
                        if (!isSignedAsInstalledApp(newFile)) {
                            mContext.deleteFile(getApkName());
                            log("check new apk file signature fail");
                            return false;
                        }
                        if (newFile.setExecutable(true, false) && newFile.setReadable(true, false)) {
                            return true;
                        }
                        mContext.deleteFile(getApkName());
                        log("set apk file executable or readable fail");
                        return false;
                    }

                    log("check new apk  file md5 fail", mAppInfo.apkFileMD5, newFileMd5);
                    // The rebuilt file failed verification, so it is removed along with the patch;
                    // the result is false whether or not the patch delete succeeds.
                    newFile.delete();
                    if (patchFile.delete()) {
                        return false;
                    }

                    log("patch file delete fail");
                    return false;
                }

                log("patch origion apk fail:" + result);
                if (patchFile.delete()) {
                    return false;
                }

                log("patch file delete fail");
                return false;
            }

            log("check patch file md5 fail", mAppInfo.patchFileMD5, newMd5);
            if (patchFile.delete()) {
                return false;
            }

            log("patch file delete fail");
            return false;
        } catch (Throwable e) {
            log(e, "download diff apk fail ");
            return false;
        }
    }

    /**
     * Lazy double-checked singleton: only the first callers take the lock, and the inner test
     * stops two threads from each creating an instance.
     */
    public static AppUpdate get() {
        if (defaultInstance == null) {
            synchronized (AppUpdate.class) {
                if (defaultInstance == null) {
                    defaultInstance = new AppUpdate();
                }
            }
        }

        return defaultInstance;
    }

    /**
     * Adds the extension only when missing, e.g. "app-2" gives "app-2.apk" while "app.apk" is
     * unchanged. Requires mAppInfo to be non-null.
     */
    private String getApkName() {
        return mAppInfo.apkFileName.endsWith(".apk") ? mAppInfo.apkFileName : mAppInfo.apkFileName.concat(".apk");
    }

    @SuppressWarnings("deprecation")
    private boolean isSignedAsInstalledApp(File apkFile) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !mPackageName.equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(mPackageName, PackageManager.GET_SIGNATURES);
            if (installedInfo.signatures == null || installedInfo.signatures.length == 0) {
                return false;
            }
            Set<Signature> archiveSignatures = new HashSet<>(Arrays.asList(archiveInfo.signatures));
            Set<Signature> installedSignatures = new HashSet<>(Arrays.asList(installedInfo.signatures));
            return archiveSignatures.equals(installedSignatures);
        } catch (Exception e) {
            log(e, "apk signature exception ");
            return false;
        }
    }

    /**
     * Hashes the ANDROID_ID bytes with CRC32 and keeps the low 32 bits. A checksum above the int
     * range becomes negative, but "%08x" still prints it as eight hex digits, e.g. 0xFFFFFFFF is
     * -1, printed as "ffffffff". A null id, an empty id or an exception gives 0.
     */
    private int getDeviceId(Context context) {
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && androidId.length() > 0) {
                byte[] bytes = androidId.getBytes(Charset.defaultCharset());
                Checksum crc32 = new CRC32();
                crc32.update(bytes, 0, bytes.length);
                return (int) crc32.getValue();
            }
        } catch (Exception e) {
            log(e, "device id exception ");
        }

        return 0;
    }

    /**
     * Appends miniVersion as a fraction of 10000. versionCode 12 with miniVersion 5 gives
     * "12.0005", with miniVersion 0 gives "12", and with miniVersion 10000 gives "13.0".
     */
    private String getVersionCode() {
        return miniVersion <= 0 ? String.valueOf(mVersionCode) : String.valueOf(mVersionCode + miniVersion / 10000d);
    }

    /**
     * Initialization runs on the worker thread, ahead of any check or download queued after this
     * call.
     */
    protected static void init(final Context context) {
        get().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                get().initAppInfo(context);
            }
        });
    }

    /**
     * Collects the package name, version code, icon, label, installed APK path and its MD5. The
     * MD5 is sent as the client digest and the path is the base for patching. Icon and label fall
     * back to defaults when absent. Any exception is logged and leaves mInited false, so checks
     * keep being refused.
     */
    private void initAppInfo(Context context) {
        try {
            mContext = context.getApplicationContext();
            mDeviceId = getDeviceId(mContext);
            mPackageName = mContext.getPackageName();
            PackageInfo pkgInfo = mContext.getPackageManager().getPackageInfo(mPackageName, 0);
            mVersionCode = pkgInfo.versionCode;
            ApplicationInfo appInfo = mContext.getApplicationInfo();
            mAppIcon = appInfo.icon != 0 ? appInfo.icon : android.R.drawable.ic_popup_reminder;
            mAppName = appInfo.labelRes > 0 ? mContext.getString(appInfo.labelRes) : "Best";
            mAppSourceDir = appInfo.sourceDir;
            mAppSourceMD5 = MD5Checksum.getMD5Checksum(mAppSourceDir);
            mHandler = new Handler(mContext.getMainLooper());
            mInited = true;
        } catch (Exception e) {
            log(e, "init exception ");
        }
    }

    /**
     * Does nothing unless logging is enabled. The tag is the first stack frame that is not native,
     * not in Thread and not in this class, i.e. the outside caller. The message is the throwable's
     * stack trace followed by the arguments.
     */
    private void log(Throwable throwable, Object... args) {
        if (!mLoggable)
            return;
        StackTraceElement[] elements = Thread.currentThread().getStackTrace();
        for (StackTraceElement element : elements) {
            if (element.isNativeMethod() || element.getClassName().equals(Thread.class.getName())
                    || element.getClassName().equals(AppUpdate.class.getName())) {
                continue;
            }
            Log.i(element.toString(), Log.getStackTraceString(throwable) + Arrays.toString(args));
            break;
        }
    }

    private void log(Object... args) {
        log(null, args);
    }

    /**
     * Cancels all of this app's notifications before posting, so a new success or failure notice
     * replaces any earlier one. Success uses id 0 and failure uses id 1. Exceptions are only
     * logged.
     */
    private void notification(Context context, int id, CharSequence contentTitle, CharSequence contentText, PendingIntent intent) {
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            builder.setSmallIcon(mAppIcon).setContentTitle(contentTitle).setContentText(contentText).setAutoCancel(true);
            if (intent != null) {
                builder.setContentIntent(intent);
            }
            NotificationManager manager = ((NotificationManager)
                    context.getSystemService(Context.NOTIFICATION_SERVICE));
            if (manager != null) {
                manager.cancelAll();
                manager.notify(id, builder.build());
            }
        } catch (Exception e) {
            log(e);
        }
    }

    /**
     * Builds one query carrying package, version, digests, device id, system version and site
     * code. It first asks with ver=2, where the content type of the reply selects the patch or
     * full-APK handler. If that attempt fails or throws, it closes the response and retries with
     * ver=1, treating the reply as a full APK. Returns true only after onDownloadSuccess.
     */
    private boolean onAppDownload() {
        try {
            onDownloadStart();
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(300, TimeUnit.SECONDS)
                    .writeTimeout(300, TimeUnit.SECONDS)
                    .build();
            String url = Uri.parse(mApiUrl + mDownloadUpdateUrl).buildUpon()
                    .appendQueryParameter("pkgname", mPackageName)
                    .appendQueryParameter("revision", getVersionCode())
                    .appendQueryParameter("md5", mAppSourceMD5)
                    .appendQueryParameter("id", String.format("%08x", mDeviceId))
                    .appendQueryParameter("apkmd5", mAppSourceMD5)
                    .appendQueryParameter("SystemVersion", Build.VERSION.SDK_INT + "," + Build.VERSION.RELEASE)
                    .appendQueryParameter("siteCode", mSiteCode == null ? "" : mSiteCode).toString();

            // The protocol version is appended last so both attempts share every other parameter.
            Request request = new Request.Builder().url(Uri.parse(url).buildUpon()
                    .appendQueryParameter("ver", String.valueOf(2)).toString()).build();
            Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
            try {
                // Any exception from here on, including a reply without a content type, is
                // swallowed and leads to the ver=1 retry.
                String contentType = response.body().contentType().toString();
                log("ver:2 ", contentType);
                if (PATCH_PACKAGE.equalsIgnoreCase(contentType) && downDiffApk(response)) {
                    onDownloadSuccess();
                    return true;
                }
                if (ANDROID_PACKAGE.equalsIgnoreCase(contentType) && downApk(response)) {
                    onDownloadSuccess();
                    return true;
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            // Releases the first response before the second request is made.
            close(response);
            request = new Request.Builder().url(Uri.parse(url).buildUpon()
                    .appendQueryParameter("ver", String.valueOf(1)).toString()).build();
            if (downApk(FirebasePerfOkHttpClient.execute(httpClient.newCall(request)))) {
                onDownloadSuccess();
                return true;
            }
            onDownloadFail("App download fail  ", null);
        } catch (Throwable e) {
            e.printStackTrace();
            onDownloadFail("App download exception ", e);
        }
        return false;
    }

    /**
     * Like the other state notifiers, it sets mStatus at once on the worker thread and posts the
     * callback. The listener is read again on the main thread, so a listener cleared in between is
     * not called.
     */
    private void onCheckFail(final String log, final Throwable throwable) {
        log(throwable, log);
        mStatus = STATUS_CHECKING_FAIL;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onCheckFail(log, throwable);
                    }
                }
            });
        }
    }

    /**
     * Clearing the cancel flag here makes a cancel() affect only the run that was in progress.
     */
    private void onCheckStart() {
        mStatus = STATUS_CHECKING;
        isCanceled = false;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onCheckStart();
                    }
                }
            });
        }
    }

    private void onCheckSuccess(final boolean hasNew) {
        mStatus = STATUS_CHECKING_SUCCESS;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onCheckSuccess(hasNew);
                    }
                }
            });
        }
    }

    /**
     * Returns true when the reply parsed into an AppInfo, whether or not it reports an update;
     * callers check hasUpdate separately. Before init finishes it resets the status and returns
     * false without any network call.
     */
    private boolean onCheckUpdate() {
        try {
            if (!mInited) {
                log("app update  is initializing");
                mStatus = STATUS_NONE;
                return false;
            }

            onCheckStart();
            OkHttpClient httpClient = new OkHttpClient.Builder()
                    .connectTimeout(60, TimeUnit.SECONDS).build();
            FormBody formBody = new FormBody.Builder()
                    .add("packageName", valueAsString(mPackageName))
                    .add("revision", valueAsString(getVersionCode()))
                    .add("sdkint", valueAsString(Build.VERSION.SDK_INT))
                    .add("clientApkMd5", valueAsString(mAppSourceMD5))
                    .add("deviceId", valueAsString(String.format("%08x", mDeviceId)))
                    .add("parameters", valueAsString(null))
                    .add("siteCode", valueAsString(mSiteCode))
                    .build();
            Request request = new Request.Builder()
                    .url(mApiUrl + mCheckUpdateUrl).post(formBody).build();
            Response response = FirebasePerfOkHttpClient.execute(httpClient.newCall(request));
            String data = response.body().string();
            log(data);
            AppInfo info = AppInfo.create(data);
            // Stored before the null test, so an unparseable reply also clears the previous
            // result.
            this.mAppInfo = info;
            if (info != null) {
                onCheckSuccess(info.hasUpdate);
                return true;
            }
            onCheckFail("App update check response data error " + data, null);
        } catch (Throwable e) {
            onCheckFail("App update check exception", e);
        }
        return false;
    }

    private void onDownloadFail(final String log, final Throwable throwable) {
        log(throwable, log);
        mStatus = STATUS_DOWNLOADING_FAIL;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onDownloadFail(log, throwable);
                    }
                }
            });
        }
    }

    /**
     * Values of 100 and above are dropped here; 100 is only sent from onDownloadSuccess, after
     * verification has passed.
     */
    private void onDownloadProgress(final long progress) {
        if (listener != null && progress < 100) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onDownloadProgress(progress);
                    }
                }
            });
        }
    }

    private void onDownloadStart() {
        mStatus = STATUS_DOWNLOADING;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onDownloadStart();
                    }
                }
            });
        }
    }

    /**
     * Reports 100 percent just before success, because writeFile's progress calls never deliver
     * 100.
     */
    private void onDownloadSuccess() {
        mStatus = STATUS_DOWNLOADING_SUCCESS;
        if (listener != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUpdateListener listener = AppUpdate.this.listener;
                    if (listener != null) {
                        listener.onDownloadProgress(100);
                        listener.onDownloadSuccess();
                    }
                }
            });
        }
    }

    /**
     * Runs the action inline when already on the main thread, otherwise posts it through mHandler.
     */
    private final void runOnUiThread(Runnable action) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(action);
        } else {
            action.run();
        }
    }

    /**
     * Skipped after cancel() so a user-cancelled download shows no failure notice.
     */
    private void showFailNotification() {
        if (isCanceled) {
            return;
        }
        notification(mContext, 1, mAppName + "更新", "下载失败！", null);
    }

    /**
     * Wraps a view intent for the downloaded APK, with the package-archive type and URI grant
     * flags, in a PendingIntent that opens the installer when the notification is tapped.
     */
    private void showSuccessNotification() {
        try {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.setDataAndType(getApkUri(), ANDROID_PACKAGE);
            installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            PendingIntent pi = PendingIntent.getActivity(mContext, 0, installIntent, 0);
            notification(mContext, 0, mAppName + " 更新可用", "点击安装", pi);
        } catch (Exception e) {
            log(e, "showSuccessNotification");
        }
    }

    /**
     * Does nothing without check data, with a missing or finishing activity, or after cancel(). A
     * forced update makes the dialog non-cancelable and leaves out the cancel button, so the only
     * choice launches the installer.
     */
    private void showUpdateDialog(final Activity activity) {
        if (mAppInfo == null || activity == null || activity.isFinishing()
                || isCanceled) return;

        StringBuilder content = new StringBuilder("检测到新版本，是否更新？");
        if (!TextUtils.isEmpty(mAppInfo.description)) {
            content.append('\n');
            content.append(mAppInfo.description);
        }

        boolean isForceUpdate = this.mAppInfo.forceUpdate;
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setCancelable(!isForceUpdate).setMessage(content)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent installIntent = new Intent(Intent.ACTION_VIEW);
                        installIntent.setDataAndType(getApkUri(), ANDROID_PACKAGE);
                        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        activity.startActivity(installIntent);
                    }
                });
        if (!isForceUpdate) {
            builder.setNegativeButton("取消", null);
        }
        builder.show();
    }

    /**
     * Wraps a non-null value in double quotes and turns null into an empty string, e.g. package
     * a.b is sent as "a.b" including the quotes.
     */
    private String valueAsString(Object object) {
        if (object == null) {
            return "";
        } else {
            return new StringBuffer().append("\"").append(object).append("\"").toString();
        }
    }

    /**
     * Copies the body to a private file in 8 KB chunks until end of stream or cancel. Percent is
     * totalRead*100/contentSize, e.g. 4096 of 16384 bytes gives 25, and is reported only when the
     * whole-number value changes. A cancel at 8192 of 16384 bytes fails the length test, so the
     * file is deleted and false returned.
     */
    private boolean writeFile(ResponseBody body, String fileName) throws Exception {
        InputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = body.byteStream();
            output = new BufferedOutputStream(mContext.openFileOutput(fileName, Context.MODE_PRIVATE));
            byte[] buff = new byte[8192];
            long totalRead = 0;
            long contentSize = body.contentLength();
            long progress;
            long preProgress = 0;
            while (!isCanceled) {
                int tmpLen = input.read(buff);
                if (tmpLen > 0) {
                    output.write(buff, 0, tmpLen);
                    totalRead += tmpLen;
                    progress = (long) (((double) totalRead * 100) / contentSize);
                    if (preProgress != progress) {
                        onDownloadProgress(progress);
                        preProgress = progress;
                    }
                } else {
                    break;
                }
            }

            output.flush();
            // && binds tighter than ||: an unknown length (contentLength reports -1) is accepted,
            // otherwise the bytes read must be non-zero and equal the declared length.
            if (contentSize <= 0 || totalRead != 0 && totalRead == contentSize) {
                return true;
            }

            mContext.deleteFile(fileName);
            return false;
        } finally {
            close(input);
            close(output);
        }
    }

    /**
     * Registers the activity once, pruning cleared references on the way. If a check or download
     * is already running it returns, leaving the activity to be served by that run. Otherwise it
     * queues a check. If a file matching the new MD5 already exists, dialogs are shown at once. If
     * the check reported an update, the download runs first and dialogs follow only if it
     * succeeds.
     */
    public void autoUpdate(final Activity activity) {
        boolean hasActivity = false;
        Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
        while (iterator.hasNext()) {
            WeakReference<Activity> activityRef = iterator.next();
            if (activityRef == null || activityRef.get() == null) {
                iterator.remove();
                continue;
            }

            if (activityRef.get() == activity) {
                hasActivity = true;
                break;
            }
        }

        if (!hasActivity) {
            mActivities.add(new WeakReference<>(activity));
        }

        if (isUpdateChecking() || isDownloading()) return;

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (onCheckUpdate() && isAppDownloaded()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
                            while (iterator.hasNext()) {
                                WeakReference<Activity> activityRef = iterator.next();
                                if (activityRef != null && activityRef.get() != null
                                        && !activityRef.get().isFinishing()) {
                                    showUpdateDialog(activityRef.get());
                                    // Each reference is cleared and removed once visited, so an
                                    // activity gets at most one dialog per registration.
                                    activityRef.clear();
                                }
                                iterator.remove();
                            }
                        }
                    });
                } else if (mStatus == STATUS_CHECKING_SUCCESS && hasUpdate()) {
                    if (onAppDownload() && isAppDownloaded()) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Iterator<WeakReference<Activity>> iterator = mActivities.iterator();
                                while (iterator.hasNext()) {
                                    WeakReference<Activity> activityRef = iterator.next();
                                    if (activityRef != null && activityRef.get() != null
                                            && !activityRef.get().isFinishing()) {
                                        showUpdateDialog(activityRef.get());
                                        activityRef.clear();
                                    }
                                    iterator.remove();
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Stops an active writeFile loop and suppresses later dialogs, drops every waiting activity
     * and resets the status so new work can be queued. Work already queued still runs.
     */
    public void cancel() {
        isCanceled = true;
        for (WeakReference<Activity> ref : mActivities) {
            if (ref != null) {
                ref.clear();
            }
        }

        mActivities.clear();
        mStatus = STATUS_NONE;
    }

    /**
     * TextUtils.isEmpty covers both null and "". The check is queued unless a check or download is
     * already in progress.
     */
    public void checkUpdate() {
        if (TextUtils.isEmpty(mApiUrl)) {
            throw new NullPointerException("The ApiUrl can not  be  null! ");
        }
        if (mStatus != STATUS_CHECKING && mStatus != STATUS_DOWNLOADING) {
            mExecutor.execute(mCheck);
        }
    }

    /**
     * Returns null before init, before any check, or when the downloaded file does not exist;
     * otherwise FileProviderUtil builds the URI for the file.
     */
    public Uri getApkUri() {
        if (mAppInfo == null || mContext == null) {
            return null;
        }

        File apkFile = mContext.getFileStreamPath(getApkName());
        if (apkFile.exists()) {
            return FileProviderUtil.getUriFile(mContext, apkFile);
        }

        return null;
    }

    public AppInfo getAppInfo() {
        return mAppInfo;
    }

    protected Executor getExecutor() {
        return mExecutor;
    }

    public boolean hasUpdate() {
        return mAppInfo != null && mAppInfo.hasUpdate;
    }

    /**
     * True only when the file exists and its MD5 matches the latest check's digest, so a file left
     * from an earlier release counts as not downloaded.
     */
    public boolean isAppDownloaded() {
        try {
            if (mAppInfo == null) {
                return false;
            }

            File apkFile = mContext.getFileStreamPath(getApkName());
            if (apkFile.exists()) {
                String md5 = MD5Checksum.getMD5Checksum(apkFile.getAbsolutePath());
                return mAppInfo.apkFileMD5.equalsIgnoreCase(md5);
            }
        } catch (Throwable e) {
            log(e, "is app downloaded exception");
        }
        return false;
    }

    public boolean isDownloading() {
        return mStatus == STATUS_DOWNLOADING;
    }

    public boolean isUpdateChecking() {
        return mStatus == STATUS_CHECKING;
    }

    /**
     * Setters return this so configuration can be chained before checkUpdate or autoUpdate.
     */
    public AppUpdate setApiUrl(String apiUrl) {
        mApiUrl = apiUrl;
        return this;
    }

    public AppUpdate setAppUpdateListener(AppUpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public AppUpdate setCheckUpdateService(String checkUpdateService) {
        mCheckUpdateUrl = checkUpdateService;
        return this;
    }

    public AppUpdate setDownloadUpdateFileService(String downloadUpdateService) {
        mDownloadUpdateUrl = downloadUpdateService;
        return this;
    }

    public AppUpdate setLog(boolean log) {
        mLoggable = log;
        return this;
    }

    /**
     * The value feeds getVersionCode as a fraction of 10000.
     */
    public AppUpdate setMiniVersion(int version) {
        miniVersion = version;
        return this;
    }

    public AppUpdate setSiteCode(String siteCode) {
        mSiteCode = siteCode;
        return this;
    }

    /**
     * Needs a check result that reports an update; otherwise it returns quietly. It is not queued
     * again while a download is running.
     */
    public void startDownload() {
        if (mAppInfo == null || !mAppInfo.hasUpdate) {
            return;
        }

        if (mStatus != STATUS_DOWNLOADING) {
            mExecutor.execute(mDownload);
        }
    }
}
