/*
 * Base class for seal-page tests. It reaches a job's seal page the way a user does, plays the
 * camera app and the scanner with images built in memory, and reads the job back from the server
 * through the app's own HTTP API. Dialogs and fragments are found as they sit on top: the latest
 * shadow dialog, or the fragment tagged with its class's canonical name. Most helpers call idle()
 * after each action so the main looper has settled before the next lookup. Native graphics mode
 * makes bitmaps actually encode and decode in tests.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.task.Task;
import com.parkingwang.keyboard.view.InputView;

import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** Opens the seal pages the way a user does and answers the camera and scanner they start. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class SealPages extends AppTestBase {

    /** Work page -> task tile -> perform task by plate -> ChooseTask -> the job's row (re-upload confirmed). */
    BestActivity openJob(String plate, String jobCode) {
        // The seal page uses the camera and storage, so these are granted before any page opens to
        // avoid a permission prompt.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BestActivity main = workPageAtSite();
        ((View) waitForText(main, "执行任务").getParent()).performClick();
        idle();
        // follow(main) takes the activity the work page just started, here the task area.
        BestActivity task = follow(main);
        ((InputView) task.findViewById(R.id.inputView)).updateNumber(plate);
        // Confirm starts the plate lookup, and the chooser dialog appears asynchronously, hence
        // the wait.
        task.findViewById(R.id.btnConfirm).performClick();
        waitUntil("task list", () -> dialog(task, com.ixvoro.android.vehicle.view.fragment.task.ChooseTask.class) != null);
        RecyclerView list = dialog(task, com.ixvoro.android.vehicle.view.fragment.task.ChooseTask.class).requireView().findViewById(R.id.recyclerView);
        // Rows show up only once the list adapter is filled, so the test polls until the job's row
        // is laid out.
        waitUntil("row " + jobCode, () -> row(list, jobCode) != null);
        row(list, jobCode).performClick();
        idle();
        // The submit button lives in the chooser's window, so it is found from the list's root
        // view, not from the activity.
        list.getRootView().findViewById(R.id.tvSubmit).performClick();
        idle();
        // If an alert is showing at this point, as the re-upload question does, it is confirmed
        // before the seal page is followed.
        if (ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog && ShadowDialog.getLatestDialog().isShowing()) {
            confirm();
        }
        return follow(task);
    }

    /**
     * Searches only the attached children for a checkbox whose text contains the job code. It
     * returns null when none matches, so waitUntil can poll it.
     */
    private static View row(RecyclerView list, String jobCode) {
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox box = list.getChildAt(i).findViewById(R.id.cbCheck);
            if (box.getText().toString().contains(jobCode)) {
                return box;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F dialog(FragmentActivity activity, Class<F> type) {
        // The cast is unchecked; the result is null when no fragment with that tag has been added.
        return (F) activity.getSupportFragmentManager().findFragmentByTag(type.getCanonicalName());
    }

    static RecyclerView rows(Activity page) {
        return page.findViewById(R.id.recyclerView);
    }

    static View row(Activity page, int index) {
        // Scrolling first makes the holder exist, since findViewHolderForAdapterPosition returns
        // null for a row that is not laid out.
        rows(page).scrollToPosition(index);
        idle();
        return rows(page).findViewHolderForAdapterPosition(index).itemView;
    }

    /** The text of the view with the id under root (0: root itself). */
    static String text(View root, int id) {
        // An id of 0 reads the root itself, for example
        // text(page.findViewById(R.id.tvCarRegistration), 0).
        return ((android.widget.TextView) (id == 0 ? root : root.findViewById(id))).getText().toString();
    }

    /** The scanner page the given page started reads a QR code of the text from the camera. */
    void scan(FragmentActivity page, String text) throws Exception {
        // Builds a 200 x 200 QR code and paints dark modules black (0) and light modules white
        // (0xffffff) into a PNG.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 200; y++) {
            for (int x = 0; x < 200; x++) {
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
            }
        }
        java.io.File file = java.io.File.createTempFile("code", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        // The property is set before the scanner starts, so its first frames already show the
        // code.
        System.setProperty("camera.image", file.getPath());
        Intent next = shadowOf(page).getNextStartedActivity();
        // Skips started intents that have no component until it reaches the explicit one for the
        // scanner page.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(page).getNextStartedActivity();
        }
        // Robolectric does not launch started activities, so the scanner is started by hand from
        // its intent.
        Activity scanner = start(BestActivity.class, next);
        waitUntil("code read", scanner::isFinishing);
    }

    /** Picks an option in the option picker dialog on top. */
    static void pick(String option) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        View root = d.getWindow().getDecorView();
        android.widget.ListView list = find(root, android.widget.ListView.class);
        // Checks every item whose text equals the option, then presses OK; if nothing matches, OK
        // is still pressed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (option.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.setItemChecked(i, true);
            }
        }
        click(findText(root, d.getContext().getString(android.R.string.ok)));
    }

    static <V extends View> V find(View root, Class<V> type) {
        // Depth-first: the root is tested first, then each child in order, and the first match
        // wins.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                V v = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Confirms the alert dialog on top. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // idle() lets the dialog's click handler run before the caller reads the result.
        idle();
    }

    static void click(View v) {
        v.performClick();
        idle();
    }

    static void type(View row, String seal) {
        ((EditText) row.findViewById(R.id.etNumber)).setText(seal);
        // idle() lets the row's text listeners, such as the tip lookup, start before the caller
        // waits on them.
        idle();
    }

    /** The image picker open in the given page takes a photo: the camera app writes a JPEG to the Uri it was given. */
    static void takePhoto(FragmentActivity page) throws Exception {
        // The picker must already be open, because requireView on a missing fragment fails.
        DialogFragment picker = dialog(page, com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment.class);
        click(picker.requireView().findViewById(R.id.tvTakePhoto));
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        // The page names the output Uri in the capture intent, and the photo must be written
        // there.
        Uri out = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the descriptor is closed by the stream (closing the ParcelFileDescriptor needs java.io opened)
        try (OutputStream o = new FileOutputStream(page.getContentResolver().openFileDescriptor(out, "w").getFileDescriptor())) {
            o.write(jpeg());
        }
        // RESULT_OK with an empty intent means the page has to take the photo from the Uri, not
        // from the result data.
        shadowOf(page).receiveResult(started.intent, Activity.RESULT_OK, new Intent());
        // The picker closes first, then a progress dialog covers the upload, so the test waits for
        // both to be gone.
        waitUntil("photo uploaded", () -> !picker.isAdded() && !loading());
    }

    static boolean loading() {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // Loading means the latest dialog is a ProgressDialog that is still showing.
        return d instanceof android.app.ProgressDialog && d.isShowing();
    }

    static byte[] jpeg() throws Exception {
        // A 160 x 120 gradient: red grows with x, green with y, and blue is fixed at 0x40; for
        // example, x = 80 and y = 60 give red 127 and green 127.
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 160; x++) {
                image.setRGB(x, y, (x * 255 / 160) << 16 | (y * 255 / 120) << 8 | 0x40);
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }

    /** The job as the server now holds it, queried by plate through the app's own API. */
    static Task job(String plate, long jobId) {
        AtomicReference<BaseResponse<Task>> reply = new AtomicReference<>();
        // Asks the server for the current site's jobs on this plate, and the observer stores the
        // reply when it arrives.
        AppManager.get().getHttpApi().getScheduleJobByPlateNo(AppManager.get().getCurrentSite().getUniqueCode(), plate)
                .asyncResult().observeForever(reply::set);
        waitUntil("jobs of " + plate, () -> reply.get() != null);
        // Picks the job by id from the list, or returns null if the server did not list it.
        for (Task t : reply.get().getDataList()) {
            if (t.getJobId() == jobId) {
                return t;
            }
        }
        return null;
    }
}
