/*
 * Exercises job lookup in the task area and the step from a chosen job to its seal page, using
 * TaskArea helpers to open the area, query a plate, pick chooser rows and follow started
 * activities. The first test goes through empty input, an unknown plate, a plate filled in from a
 * scanned label, and a typed seal after switching mode. The second checks that only one job can be
 * chosen at a time, and that the job picks one of four seal fragments, with a confirm dialog
 * before a re-upload.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.view.fragment.task.ArrivalSealPhotoFragment;
import com.ixvoro.android.vehicle.view.fragment.task.ArrivalUploadSealPhotoFragment;
import com.ixvoro.android.vehicle.view.fragment.task.DepartureSealPhotoFragment;
import com.ixvoro.android.vehicle.view.fragment.task.DepartureUploadSealPhotoFragment;
import com.parkingwang.keyboard.view.InputView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * J10: the task area finds the site's jobs by plate (typed or from a label scan) or by seal (typed; scanned in ScannerTest).
 * J11: the chosen job opens its seal page.
 */
public class PerformTaskTest extends TaskArea {

    @Test
    public void plateLabelAndSealFindTheSitesJobs() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        BestActivity task = openTaskArea();
        InputView plate = task.findViewById(R.id.inputView);
        View confirm = task.findViewById(R.id.btnConfirm);

        tap(confirm);
        assertEquals(text(R.string.plate_no_can_not_empty), lastToast());
        // The plate is appended one character at a time through the keyboard's input view, as a
        // user would type it.
        for (char c : "京Z99999".toCharArray()) {
            plate.append(String.valueOf(c));
        }
        tap(confirm);
        // The empty-result toast appears only after the lookup returns, so the test waits for it
        // instead of reading lastToast at once.
        waitForToast(text(R.string.task_empty));

        // The scanner reads its camera picture from the file named by the camera.image property,
        // here a QR code of the label number.
        System.setProperty("camera.image", qrPicture("LB10001"));
        tap(task.findViewById(R.id.rlInputScan));
        Activity scanner = follow(task);
        // Reading the label fills the input with its plate, and the scanner page then closes
        // itself.
        waitUntil("plate of the label", () -> "京A12345".equals(plate.getNumber()));
        assertTrue(scanner.isFinishing());
        tap(confirm);
        List<String> jobs = waitForJobs(task);
        // This plate has two jobs: the arrival job is listed first, then the departure job.
        assertEquals(2, jobs.size());
        assertTrue(jobs.get(0), jobs.get(0).startsWith(text(R.string.arrival_task)) && jobs.get(0).contains("VJ2024001"));
        assertTrue(jobs.get(1), jobs.get(1).startsWith(text(R.string.departure_task)) && jobs.get(1).contains("VJ2024005"));
        // Cancelling dismisses the chooser, so the next query opens a fresh one.
        tap(chooser(task).requireView().findViewById(R.id.tvCancel));

        TextView mode = task.findViewById(R.id.tvSwitch);
        // After switching, the seal field shows and the switch text offers the way back to plate
        // mode.
        tap(mode);
        assertEquals(text(R.string.switch_to_number_plate), mode.getText().toString());
        assertShown(task.findViewById(R.id.rlSeal));
        tap(confirm);
        assertEquals(text(R.string.scanner_can_not_empty), lastToast());
        EditText seal = task.findViewById(R.id.etScanner);
        // A seal number matches only the job it belongs to.
        seal.setText("140000000101");
        tap(confirm);
        jobs = waitForJobs(task);
        assertEquals(1, jobs.size());
        assertTrue(jobs.get(0), jobs.get(0).contains("VJ2024001"));
        tap(chooser(task).requireView().findViewById(R.id.tvCancel));

        tap(task.findViewById(R.id.vHome));
        assertTrue(task.isFinishing());
    }

    @Test
    public void theChosenJobOpensItsSealPage() {
        BestActivity task = openTaskArea();
        queryPlate(task, "京A12345");
        View submit = chooser(task).requireView().findViewById(R.id.tvSubmit);
        tap(submit);
        assertEquals(text(R.string.tip_choose_task), lastToast());
        // Checking a second row unchecks the first, so the chooser allows a single job.
        tap(jobRow(task, "VJ2024001"));
        tap(jobRow(task, "VJ2024005"));
        assertFalse(jobRow(task, "VJ2024001").isChecked());
        tap(submit);
        assertEquals(DepartureSealPhotoFragment.class, page(follow(task)).getClass());
        // Submitting dismisses the chooser before the seal page starts.
        assertNull(chooser(task));

        queryPlate(task, "京A12345");
        tap(jobRow(task, "VJ2024001"));
        tap(chooser(task).requireView().findViewById(R.id.tvSubmit));
        assertEquals(ArrivalSealPhotoFragment.class, page(follow(task)).getClass());

        queryPlate(task, "京E13579");
        tap(jobRow(task, "VJ2024008"));
        tap(chooser(task).requireView().findViewById(R.id.tvSubmit));
        // For a job whose seals are already uploaded, nothing starts until the re-upload dialog is
        // confirmed.
        assertNull(shadowOf(app).peekNextStartedActivity());
        confirm(text(R.string.tip_re_upload));
        assertEquals(DepartureUploadSealPhotoFragment.class, page(follow(task)).getClass());

        queryPlate(task, "冀R45678");
        tap(jobRow(task, "VJ2024004"));
        tap(chooser(task).requireView().findViewById(R.id.tvSubmit));
        confirm(text(R.string.tip_re_upload));
        assertEquals(ArrivalUploadSealPhotoFragment.class, page(follow(task)).getClass());
    }

    private static void confirm(String message) {
        // Takes the latest shown dialog, checks its message text, and presses its positive button.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
