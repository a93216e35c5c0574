package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.ixvoro.android.appupdate.AppUpdate;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.view.fragment.update.UpdateFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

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

    /**
     * The silent start check and two manual ones from settings. The newer build is made from the
     * installed package, so the update server sends a bsdiff patch, which is applied and checked by
     * MD5. Robolectric's package manager holds no signatures for the installed app and cannot verify
     * an archive's signature, so here the signature check ends the download as a device ends it for a
     * build not signed like the installed app; the full package sent next ends the same way.
     */
    @Test
    public void silentAtStartThenUpToDateThenNewerBuildFromSettings() throws Exception {
        String upToDate = app.getString(R.string.update_non_newversion), fail = app.getString(R.string.update_download_fail);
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
        byte[] newer = Arrays.copyOf(installed, installed.length + 4);
        newer[installed.length - 2] = 4; // the zip's end record gets a 4-byte comment
        System.arraycopy("v2.0".getBytes(), 0, newer, installed.length, 4);
        server.setLatestBuild(1, false, "", installed);
        server.setLatestBuild(2, false, "封签拍照更清晰", newer);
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
    }
}
