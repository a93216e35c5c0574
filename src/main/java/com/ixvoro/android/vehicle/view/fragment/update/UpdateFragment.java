/*
 * Checks for a newer build of the app, downloads it and offers it for install inside a dialog
 * fragment. checkUpdate configures the shared AppUpdate singleton with this fragment's listener.
 * The listener callbacks then rewrite the message text and the bottom button bar as the check and
 * download move on, and showInstallView reveals the buttons once an APK is ready. The background
 * flag decides whether failures toast and auto-hide and whether the window content starts hidden.
 * hideFragment restores that flag and hides, rather than dismisses, the dialog so clickCheck can
 * show it again.
 */
package com.ixvoro.android.vehicle.view.fragment.update;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvoro.android.appupdate.AppInfo;
import com.ixvoro.android.appupdate.AppUpdate;
import com.ixvoro.android.appupdate.AppUpdateListener;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.test.sdklibrary.storage.UcSpConfig;

import org.joda.time.DateTime;

import java.util.Arrays;
import java.util.Objects;

public final class UpdateFragment extends ViewFragment {
    /**
     * Sent with the APK uri so the ACTION_VIEW intent resolves to a package installer.
     */
    final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    /**
     * Preference key holding the epoch millis of the last successful check; onCheckSuccess writes
     * it and onResume reads it.
     */
    final String lastCheckTime = "last_check_time";
    /**
     * True while working silently: failures only change the text, with no toast or timed hide. It
     * starts true so the checks from initView and onResume stay quiet; only clickCheck clears it.
     */
    private boolean background = true;

    /**
     * Kept so onStart can remove the listener it added on an earlier start before adding a new
     * one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    private final void checkUpdate() {
        // AppUpdate is a singleton, so each call re-applies the listener and settings before
        // starting the check. Dev mode turns on logging and picks the test server, and an
        // "update.server" system property overrides either URL.
        AppUpdate.get()
                .setLog(CommonKt.appManager().isDev())
                .setApiUrl(System.getProperty("update.server", CommonKt.appManager().isDev() ? "http://test-update.example/vehicle/"
                        : "https://update.example/vehicle/"))
                .setSiteCode(UcSpConfig.getInstance().getUserCode())
                .setAppUpdateListener(updateListener)
                .checkUpdate();
    }

    final void hideFragment() {
        // Reset first so later automatic checks stay silent; hiding keeps the dialog alive for
        // reuse.
        background = true;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.hide();
        }
    }

    public final void clickCheck() {
        checkUpdate();
        // Clearing the flag makes later failure callbacks toast and schedule a hide.
        background = false;
        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.show();
        }
    }

    public final boolean getBackground() {
        return background;
    }

    public final void setBackground(boolean background) {
        this.background = background;
    }

    @Override
    protected void initView() {
        checkUpdate();
        TextView tvMessage = getView().findViewById(R.id.tvMessage);
        // The buttons stay hidden while a check is running.
        tvMessage.setGravity(Gravity.CENTER);
        ((TextView) getView().findViewById(R.id.tvMessage)).setText(R.string.update_checking);
        LinearLayout vBottom = getView().findViewById(R.id.vBottom);
        vBottom.setVisibility(View.GONE);
        // One handler serves both buttons: Cancel falls straight through to hideFragment, OK
        // builds the install intent, and any other view is ignored.
        setOnClickListener(Arrays.asList(getView().findViewById(R.id.btnCancel), getView().findViewById(R.id.btnOk)), (View view) -> {
            if (!Objects.equals(view, getView().findViewById(R.id.btnCancel))) {
                if (!Objects.equals(view, getView().findViewById(R.id.btnOk))) {
                    return;
                }
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setDataAndType(AppUpdate.get().getApkUri(), APK_MIME_TYPE);
                // From Android O the app needs permission to install unknown apps. If it can't
                // request installs yet, it asks for that permission; when granted it installs and
                // hides, otherwise it opens the unknown-sources settings screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    if (!requireActivity().getPackageManager().canRequestPackageInstalls()) {
                        hasPermissions(new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, (Boolean it) -> {
                            if (Boolean.TRUE.equals(it)) {
                                startActivity(install);
                                hideFragment();
                                return;
                            }
                            // Let the user allow unknown sources, then retry the install
                            startActivity(new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES), (it1) -> {
                                // When the settings screen returns, clicking OK again re-runs this
                                // whole path, so the permission is checked anew.
                                getView().findViewById(R.id.btnOk).performClick();
                            });
                        });
                        // Skips the shared startActivity and hide below, because the callbacks
                        // above do those themselves.
                        return;
                    }
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // From N onward, the receiver is granted read access to the uri.
                    install.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    // Below N only the new-task flag is set.
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(install);
            }
            hideFragment();
        });
    }

    @Override
    protected boolean onBackPressed() {
        hideFragment();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A default of 0 means never checked, so the check runs. If the last check was 30 hours
        // ago, "now minus one day" lies 6 hours after it and the check runs; if it was 10 hours
        // ago, it doesn't.
        long check = CommonKt.appManager().getUserPreferences().getLong(lastCheckTime, 0L);
        if (DateTime.now().minusDays(1).isAfter(check)) {
            checkUpdate();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getShowsDialog() && getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
            final Dialog dialog = getDialog();
            final Window window = dialog.getWindow();
            // For a background check the window content is hidden, so the automatic check puts
            // nothing visible on screen.
            if (background) {
                window.getDecorView().setVisibility(View.GONE);
            }
            final WindowManager.LayoutParams params = window.getAttributes();
            // For example, a 1080 px wide screen gives a 918 px dialog.
            params.width = (int) (getResources().getDisplayMetrics().widthPixels * 0.85d);
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            final View rootView = getView();
            if (rootView != null) {
                ViewTreeObserver vto = rootView.getViewTreeObserver();
                if (vto != null) {
                    // Limit the content to half the screen height. The last start's listener goes
                    // first, so only one runs.
                    vto.removeOnGlobalLayoutListener(layoutListener);
                    // Runs after every layout pass. On a 1920 px tall screen the limit is 960, so
                    // a 1200 px root is cut to 960 while a 700 px root is left alone.
                    layoutListener = () -> {
                        int rootViewHeight = rootView.getHeight();
                        int size = getResources().getDisplayMetrics().heightPixels / 2;
                        if (size < rootViewHeight) {
                            rootView.setLayoutParams(new FrameLayout.LayoutParams(rootView.getWidth(), size));
                        }
                    };
                    vto.addOnGlobalLayoutListener(layoutListener);
                }
            }
        }
    }

    /**
     * Each callback checks isDestroyed before touching views, because the update work can report
     * after the fragment is gone.
     */
    private final AppUpdateListener updateListener = new AppUpdateListener() {
        @Override
        public void onCheckFail(String message, Throwable throwable) {
            UpdateFragment.this.log(throwable, message);
            if (!isDestroyed()) {
                TextView tvMessage = getView().findViewById(R.id.tvMessage);
                tvMessage.setGravity(Gravity.CENTER);
                ((TextView) getView().findViewById(R.id.tvMessage)).setText(R.string.update_checking_fail);
                LinearLayout vBottom = getView().findViewById(R.id.vBottom);
                vBottom.setVisibility(View.GONE);
                // Only a user-started check toasts and then hides after 500 ms.
                if (!getBackground()) {
                    UpdateFragment.this.toast(R.string.update_checking_fail);
                    UpdateFragment.this.runOnUiThread(UpdateFragment.this::hideFragment, 500);
                }
            }
        }

        @Override
        public void onCheckStart() {
            if (!isDestroyed()) {
                TextView tvMessage = getView().findViewById(R.id.tvMessage);
                tvMessage.setGravity(Gravity.CENTER);
                ((TextView) getView().findViewById(R.id.tvMessage)).setText(R.string.update_checking);
                LinearLayout vBottom = getView().findViewById(R.id.vBottom);
                vBottom.setVisibility(View.GONE);
            }
        }

        @Override
        public void onCheckSuccess(boolean update) {
            // Saved before the destroyed check, so the one-day throttle in onResume holds even if
            // the view is gone.
            CommonKt.appManager().getUserPreferences().edit().putLong(lastCheckTime, DateTime.now().getMillis()).apply();
            if (!isDestroyed()) {
                if (!update) {
                    TextView tvMessage = getView().findViewById(R.id.tvMessage);
                    tvMessage.setGravity(Gravity.CENTER);
                    ((TextView) getView().findViewById(R.id.tvMessage)).setText(R.string.update_non_newversion);
                    LinearLayout vBottom = getView().findViewById(R.id.vBottom);
                    vBottom.setVisibility(View.GONE);
                    // When no update exists, the dialog hides after one second whatever the
                    // background flag.
                    runOnUiThread(UpdateFragment.this::hideFragment, 1000);
                } else {
                    // If the APK is already downloaded the result is true and the install view
                    // shows at once. Otherwise a download starts, the result is false, and
                    // onDownloadSuccess shows the view later.
                    asyncTask(() -> {
                        if (!AppUpdate.get().isAppDownloaded()) {
                            AppUpdate.get().startDownload();
                            return false;
                        }
                        return true;
                    }).observe(getFragment(), it -> {
                        if (it) {
                            UpdateFragment.this.showInstallView();
                        }
                    });
                }
            }
        }

        @Override
        public void onDownloadFail(String message, Throwable throwable) {
            UpdateFragment.this.log(throwable, message);
            if (!isDestroyed()) {
                TextView tvMessage = getView().findViewById(R.id.tvMessage);
                tvMessage.setGravity(Gravity.CENTER);
                ((TextView) getView().findViewById(R.id.tvMessage)).setText(R.string.update_download_fail);
                LinearLayout vBottom = getView().findViewById(R.id.vBottom);
                vBottom.setVisibility(View.GONE);
                if (!getBackground()) {
                    UpdateFragment.this.toast(R.string.update_download_fail);
                    UpdateFragment.this.runOnUiThread(UpdateFragment.this::hideFragment, 500);
                }
            }
        }

        @Override
        public void onDownloadProgress(long progress) {
            log(progress);
            // At 100 the text is left as is, and onDownloadSuccess replaces it with the install
            // view.
            if (!isDestroyed() && progress < 100) {
                TextView tvMessage = getView().findViewById(R.id.tvMessage);
                tvMessage.setGravity(Gravity.CENTER);
                tvMessage.setText(CommonKt.format(R.string.update_download_progress, progress));
                LinearLayout vBottom = getView().findViewById(R.id.vBottom);
                vBottom.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloadStart() {
            if (!isDestroyed()) {
                TextView tvMessage = getView().findViewById(R.id.tvMessage);
                tvMessage.setGravity(Gravity.CENTER);
                // The first value shown is 1, so the user sees movement before any progress report
                // arrives.
                tvMessage.setText(CommonKt.format(R.string.update_download_progress, 1));
                LinearLayout vBottom = getView().findViewById(R.id.vBottom);
                vBottom.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloadSuccess() {
            if (!isDestroyed()) {
                UpdateFragment.this.showInstallView();
            }
        }
    };

    final void showInstallView() {
        AppInfo appInfo = AppUpdate.get().getAppInfo();
        // Does nothing when the singleton holds no app info.
        if (appInfo != null) {
            LinearLayout vBottom = getView().findViewById(R.id.vBottom);
            vBottom.setVisibility(View.VISIBLE);
            StringBuilder msg = new StringBuilder();
            msg.append(getString(R.string.app_update_message));
            // The description, when present, goes on its own line under the fixed message.
            if (!TextUtils.isEmpty(appInfo.description)) {
                msg.append('\n');
                msg.append(appInfo.description);
            }
            TextView tvMessage = getView().findViewById(R.id.tvMessage);
            // Multi-line text reads better aligned to the top-start than centred.
            tvMessage.setGravity(Gravity.TOP | Gravity.START);
            tvMessage.setText(msg.toString());
            boolean forceUpdate = appInfo.forceUpdate;
            // A forced update removes Cancel and makes the dialog non-cancelable, so the user is
            // left with Install.
            getView().findViewById(R.id.btnCancel).setVisibility(forceUpdate ? View.GONE : View.VISIBLE);
            if (getDialog() != null) {
                getDialog().setCancelable(!forceUpdate);
                getDialog().setCanceledOnTouchOutside(false);
                // Shown even during a background check, so a ready update always reaches the user.
                getDialog().show();
            }
        }
    }
}
