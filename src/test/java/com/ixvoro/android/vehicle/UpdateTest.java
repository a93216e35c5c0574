package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ixvoro.android.appupdate.AppUpdate;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.view.fragment.update.UpdateFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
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

    /** Signs in, lets the silent start check end, then opens settings. */
    private BestActivity settingsAfterSilentCheck() throws Exception {
        BestActivity main = workPageAtSite();
        drainUpdateWorker();
        UpdateFragment silent = update(main);
        assertEquals(app.getString(R.string.update_non_newversion), message(silent));
        assertFalse(silent.getDialog().getWindow().getDecorView().isShown());
        ((View) findText(main.getWindow().getDecorView(), app.getString(R.string.main_common_setting)).getParent()).performClick();
        idle();
        return follow(main);
    }

    @Test
    public void upToDateStaysSilentAtStartAndSaysSoFromSettings() throws Exception {
        BestActivity settings = settingsAfterSilentCheck();
        settings.findViewById(R.id.vVersionInfo).performClick();
        idle();
        UpdateFragment manual = update(settings);
        waitUntil("manual check", () -> app.getString(R.string.update_non_newversion).equals(message(manual)));
        assertTrue(manual.getDialog().isShowing() && manual.getDialog().getWindow().getDecorView().isShown());
        assertFalse(manual.requireView().findViewById(R.id.vBottom).isShown());
    }

    /**
     * A newer build made from the installed package: the update server sends a bsdiff patch, which
     * is applied and checked by MD5. Robolectric's package manager holds no signatures for the
     * installed app and cannot verify an archive's signature, so the signature check ends the
     * download here, the way a build signed by someone else ends it on a device.
     */
    @Test
    public void newerBuildIsPatchedAndCheckedThenItsFailureIsToasted() throws Exception {
        BestActivity settings = settingsAfterSilentCheck();
        byte[] installed = Files.readAllBytes(Paths.get(app.getApplicationInfo().sourceDir));
        byte[] newer = new byte[installed.length + 4];
        System.arraycopy(installed, 0, newer, 0, installed.length);
        newer[installed.length - 2] = 4; // the zip's end record gets a 4-byte comment
        System.arraycopy("v2.0".getBytes(), 0, newer, installed.length, 4);
        server.setLatestBuild(1, false, "", installed);
        server.setLatestBuild(2, false, "封签拍照更清晰", newer);

        List<String> shown = new ArrayList<>();
        settings.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                ((TextView) v.findViewById(R.id.tvMessage)).addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        shown.add(s.toString());
                    }
                });
            }
        }, false);
        settings.findViewById(R.id.vVersionInfo).performClick();
        String fail = app.getString(R.string.update_download_fail);
        waitUntil("download end", () -> shown.contains(fail));
        int progress = shown.indexOf(app.getString(R.string.update_download_progress, 1));
        assertTrue(shown.toString(), progress >= 0 && progress < shown.indexOf(fail));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("check new apk file signature fail")));
        assertEquals(fail, lastToast());
    }
}
