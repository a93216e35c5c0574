package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvoro.android.appupdate.AppUpdate;
import com.ixvoro.android.appupdate.FileProviderUtil;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.view.fragment.update.UpdateFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

/** J20: the silent check at start, the manual check from settings, the download of a newer build. */
public class UpdateTest extends AppTestBase {

    private static UpdateFragment update(FragmentActivity activity) {
        return (UpdateFragment) activity.getSupportFragmentManager().findFragmentByTag(UpdateFragment.class.getCanonicalName());
    }

    private static String message(UpdateFragment f) {
        return ((TextView) f.requireView().findViewById(R.id.tvMessage)).getText().toString();
    }

    /** Waits until AppUpdate's single worker thread has run all it was given (start can queue two checks). */
    private static void drainUpdateWorker() throws Exception {
        Method executor = AppUpdate.class.getDeclaredMethod("getExecutor");
        executor.setAccessible(true);
        AtomicBoolean done = new AtomicBoolean();
        ((Executor) executor.invoke(AppUpdate.get())).execute(() -> done.set(true));
        waitUntil("update worker", done::get);
        idle();
    }

    private static boolean visible(UpdateFragment f) {
        return f.getDialog().getWindow().getDecorView().isShown();
    }

    /** The installed package with a zip comment of four bytes: another build, as a device would download it. */
    private static byte[] build(byte[] installed, String comment) {
        byte[] newer = Arrays.copyOf(installed, installed.length + 4);
        newer[installed.length - 2] = 4; // the zip's end record gets a 4-byte comment
        System.arraycopy(comment.getBytes(), 0, newer, installed.length, 4);
        return newer;
    }

    /** What the package manager reads from the update file of a revision, as a device reads it. */
    private void archive(int revision, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{signature};
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk(revision).getPath(), info);
    }

    private File apk(int revision) {
        return app.getFileStreamPath(app.getPackageName() + "-" + revision + ".apk");
    }

    /**
     * The silent start check and manual ones from settings. The newer builds are made from the
     * installed package, so the update server sends a bsdiff patch, which is applied and checked by
     * MD5. The host's package manager reports the installed app's signature and each download's as a
     * device does: a build signed otherwise is refused; one signed alike gets the install prompt, and
     * OK hands it to the installer; a forced update has no Cancel and stays on back.
     */
    @Test
    public void silentAtStartThenUpToDateThenNewerBuildFromSettings() throws Exception {
        String upToDate = app.getString(R.string.update_non_newversion), fail = app.getString(R.string.update_download_fail);
        Signature installedSignature = new Signature("0a0b0c"), otherSignature = new Signature("0d0e0f");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = new Signature[]{installedSignature};
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        BestActivity main = workPageAtSite();
        drainUpdateWorker();
        UpdateFragment silent = update(main);
        assertEquals(upToDate, message(silent));
        assertFalse(visible(silent));
        ((View) findText(main.getWindow().getDecorView(), app.getString(R.string.main_common_setting)).getParent()).performClick();
        idle();
        BestActivity settings = follow(main);
        View versionInfo = settings.findViewById(R.id.vVersionInfo);
        versionInfo.performClick();
        idle();
        UpdateFragment manual = update(settings);
        waitUntil("manual check", () -> upToDate.equals(message(manual)));
        assertTrue(visible(manual));
        assertFalse(manual.requireView().findViewById(R.id.vBottom).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(visible(manual));

        byte[] installed = Files.readAllBytes(Paths.get(app.getApplicationInfo().sourceDir));
        server.setLatestBuild(1, false, "", installed);
        server.setLatestBuild(2, false, "封签拍照更清晰", build(installed, "v2.0"));
        archive(2, otherSignature);
        List<String> shown = new ArrayList<>();
        ((TextView) manual.requireView().findViewById(R.id.tvMessage)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });
        versionInfo.performClick();
        assertTrue(visible(manual));
        waitUntil("update found", () -> AppUpdate.get().hasUpdate());
        waitUntil("download start", () -> shown.contains(app.getString(R.string.update_download_progress, 1)));
        waitUntil("patch applied and checked", () -> ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("check new apk file signature fail")));
        waitUntil("download end", () -> shown.contains(fail));
        assertTrue(shown.toString(), shown.contains(app.getString(R.string.update_download_progress, 50)));
        assertEquals(fail, lastToast());
        assertFalse(apk(2).exists());
        assertFalse(manual.requireView().findViewById(R.id.vBottom).isShown());

        server.setLatestBuild(3, false, "封签拍照更清晰", build(installed, "v3.0"));
        archive(3, installedSignature);
        versionInfo.performClick();
        String prompt = app.getString(R.string.app_update_message) + "\n封签拍照更清晰";
        waitUntil("install prompt", () -> prompt.equals(message(manual)));
        assertTrue(visible(manual));
        assertTrue(manual.requireView().findViewById(R.id.btnCancel).isShown());
        manual.requireView().findViewById(R.id.btnOk).performClick();
        idle();
        Intent install = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(FileProviderUtil.getUriFile(app, apk(3)), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(visible(manual));

        server.setLatestBuild(4, true, "", build(installed, "v4.0"));
        archive(4, installedSignature);
        versionInfo.performClick();
        waitUntil("forced install prompt", () -> app.getString(R.string.app_update_message).equals(message(manual)));
        assertFalse(manual.requireView().findViewById(R.id.btnCancel).isShown());
        manual.getDialog().onBackPressed();
        idle();
        assertTrue(visible(manual));
    }
}
