/*
 * Follows a seal scan started from the task area's seal mode. A denied camera permission only
 * shows a toast and starts nothing. A granted one opens the scanner page, which keeps replacing
 * its preview with new frames while none holds a code. Once camera.image names a QR picture, the
 * page closes, the seal field holds the code's text, and the job lookup for that seal runs.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixvoro.android.kit.view.BestActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.util.List;

/** J19: the scanner page reads camera frames until one holds a code, then hands its text back and closes. */
public class ScannerTest extends TaskArea {

    @Test
    public void framesAreReadUntilACodeIsInView() throws Exception {
        BestActivity task = openTaskArea();
        tap(task.findViewById(R.id.tvSwitch));
        View scan = task.findViewById(R.id.vScan);
        tap(scan);
        // This pops the permission dialog's intent, so the peek checks below see only what starts
        // after the denial.
        shadowOf(task).getNextStartedActivity(); // the system's permission dialog
        PermissionsRequest ask = shadowOf(task).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // The denial is delivered to the activity by hand, since no real system dialog answers it.
        task.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(text(R.string.tip_camera_permission), lastToast());
        // Both the app's and the activity's queues of started activities stay empty after the
        // denial.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertNull(shadowOf(task).peekNextStartedActivity());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap(scan);
        BestActivity scanner = follow(task);
        ImageView preview = scanner.findViewById(R.id.previewView);
        waitUntil("a frame", () -> preview.getDrawable() != null);
        Drawable first = preview.getDrawable();
        // A second, distinct drawable shows that frames keep arriving while no code is in view.
        waitUntil("the next frame", () -> preview.getDrawable() != first);
        EditText seal = task.findViewById(R.id.etScanner);
        assertFalse(scanner.isFinishing());
        // No code has been read yet, so the scanner stays open and the seal field is empty.
        assertEquals("", seal.getText().toString());

        System.setProperty("camera.image", qrPicture("140000000801"));
        waitUntil("the code read", scanner::isFinishing);
        assertEquals("140000000801", seal.getText().toString());
        // Filling the seal field from the scan runs the lookup without pressing confirm.
        List<String> jobs = waitForJobs(task);
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0), jobs.get(0).contains("VJ2024008"));
    }
}
