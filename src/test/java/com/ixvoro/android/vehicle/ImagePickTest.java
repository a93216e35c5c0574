/*
 * Checks both sources of the image picker on a seal row. The camera path hands the camera app a
 * content Uri to write to, and the gallery path returns a file Uri. In both cases the row ends up
 * with the path of a copy under the app's files/images folder, scaled from 1200 x 1600 to 480 x
 * 640. A cancelled camera result keeps the picker open and shows a toast. The helpers open the
 * picker for a row, wait for that row's photo path, and read a JPEG's size without decoding its
 * pixels.
 */
package com.ixvoro.android.vehicle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter;
import com.ixvoro.android.vehicle.data.task.SealPhoto;
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/** J18: a seal photo taken with the camera app or picked from the gallery comes back as a scaled copy's path. */
public class ImagePickTest extends TaskArea {

    @Test
    public void cameraOrGalleryGivesAScaledCopy() throws Exception {
        // All three permissions are granted up front, so neither source stops at a permission
        // request.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FragmentActivity task = openTaskArea();
        queryPlate(task, "京C67890");
        tap(jobRow(task, "VJ2024006"));
        // Submitting the chosen job starts the seal page, which follow() picks up on the next
        // line.
        tap(chooser(task).requireView().findViewById(R.id.tvSubmit));
        FragmentActivity seals = follow(task);
        RecyclerView rows = seals.findViewById(R.id.recyclerView);
        // After the camera step this folder is expected to hold only the row's copy.
        File images = new File(app.getFilesDir(), "images");

        DialogFragment picker = openPicker(rows, 0);
        tap(picker.requireView().findViewById(R.id.tvTakePhoto));
        IntentForResult camera = shadowOf(seals).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A RESULT_CANCELED with no data makes the page show tip_camera_not_exist and leaves the
        // picker added.
        shadowOf(seals).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(app.getString(R.string.tip_camera_not_exist), lastToast());
        assertTrue(picker.isAdded());

        tap(picker.requireView().findViewById(R.id.tvTakePhoto));
        camera = shadowOf(seals).getNextStartedActivityForResult();
        // The test plays the camera app: it writes the JPEG bytes to the output Uri named in the
        // capture intent, then reports RESULT_OK with no data, so the page must read the photo
        // from that Uri.
        try (OutputStream out = app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(jpeg());
        }
        shadowOf(seals).receiveResult(camera.intent, Activity.RESULT_OK, null);
        // waitForPhoto returns only once the row holds photo info, and the picker has closed by
        // then.
        String taken = waitForPhoto(rows, 0);
        assertFalse(picker.isAdded());
        // Exactly one file sits in the images folder, and it is the one the row points to.
        assertEquals(List.of(new File(taken)), Arrays.asList(images.listFiles()));
        assertScaled(taken);

        picker = openPicker(rows, 1);
        tap(picker.requireView().findViewById(R.id.tvImagePick));
        IntentForResult gallery = shadowOf(seals).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        File picked = new File(app.getCacheDir(), "picked.jpg");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(jpeg());
        }
        // The gallery answer carries a file Uri to a cache file, as a picker app's result would.
        shadowOf(seals).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        String copy = waitForPhoto(rows, 1);
        // The copy lies directly in the images folder, not under the cache directory.
        assertEquals(new File(images, new File(copy).getName()).getPath(), copy);
        // The picked original is still present, so the page copies it rather than moving it.
        assertTrue(picked.exists());
        assertScaled(copy);
    }

    private static DialogFragment openPicker(RecyclerView rows, int row) {
        FragmentActivity page = (FragmentActivity) rows.getContext();
        tap(rows.getChildAt(row).findViewById(R.id.ivPhoto));
        // The picker is found by the tag equal to its canonical class name; the result is null if
        // no picker was shown.
        return (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(ImagePickFragment.class.getCanonicalName());
    }

    /** The path the page got back for the row's photo, once uploaded. */
    @SuppressWarnings("unchecked")
    private static String waitForPhoto(RecyclerView rows, int row) {
        RecyclerViewAdapter<SealPhoto> adapter = (RecyclerViewAdapter<SealPhoto>) rows.getAdapter();
        // The row's photo info is set only after the page has handled the photo, so the test polls
        // until it is non-null.
        waitUntil("photo of row " + row, () -> adapter.getItem(row).getPhotoInfoVo() != null);
        return adapter.getItem(row).getPhotoInfoVo().getPath();
    }

    private static void assertScaled(String path) throws Exception {
        BitmapFactory.Options size = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream only fills outWidth and outHeight and
        // allocates no bitmap.
        size.inJustDecodeBounds = true;
        try (java.io.InputStream in = new java.io.FileInputStream(path)) {
            BitmapFactory.decodeStream(in, null, size);
        }
        // 1200 x 1600 becomes 480 x 640, a factor of 0.4 on both sides, so the aspect ratio is
        // kept.
        assertEquals(480, size.outWidth);
        assertEquals(640, size.outHeight);
    }

    /** A 1200 x 1600 photo. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(1200, 1600, BufferedImage.TYPE_INT_RGB);
        // Only every fourth pixel in each direction is set, and the rest stay black. Since & binds
        // before |, each set pixel is (x << 8) | (y & 0xFF); for example, x = 8 and y = 4 gives
        // 0x000804, green 8 and blue 4.
        for (int y = 0; y < 1600; y += 4) {
            for (int x = 0; x < 1200; x += 4) {
                image.setRGB(x, y, x << 8 | y & 0xFF);
            }
        }
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        ImageIO.write(image, "jpg", bytes);
        return bytes.toByteArray();
    }
}
