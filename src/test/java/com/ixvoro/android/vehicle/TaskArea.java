package com.ixvoro.android.vehicle;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvoro.android.kit.view.BestActivity;
import com.ixvoro.android.vehicle.view.fragment.task.ChooseTask;

import org.junit.Before;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The task area reached as a user reaches it, and what its tests share. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class TaskArea extends AppTestBase {

    /** No code before the camera. */
    @Before
    public void freshDevice() {
        System.clearProperty("camera.image");
    }

    /** Work page at BJ01 -> task tile: the task area on its perform-task tab. */
    BestActivity openTaskArea() {
        BestActivity main = workPageAtSite();
        tap((View) waitForText(main, "执行任务").getParent());
        BestActivity task = follow(main);
        assertShown(task.findViewById(R.id.inputView));
        return task;
    }

    static void assertShown(View v) {
        org.junit.Assert.assertTrue(v != null && v.isShown());
    }

    private static long lastTap;

    /** A user's tap, a second after the last one (pages drop taps closer than that, by the wall clock). */
    static void tap(View v) {
        waitUntil("a second since the last tap", () -> System.currentTimeMillis() - lastTap > 1000);
        lastTap = System.currentTimeMillis();
        v.performClick();
        idle();
    }

    String text(int id, Object... args) {
        return app.getString(id, args);
    }

    static ChooseTask chooser(FragmentActivity activity) {
        return (ChooseTask) activity.getSupportFragmentManager().findFragmentByTag(ChooseTask.class.getCanonicalName());
    }

    /** Waits for the job chooser and returns the text of its rows once shown. */
    static List<String> waitForJobs(FragmentActivity activity) {
        waitUntil("job chooser", () -> chooser(activity) != null && chooser(activity).isResumed()
                && ((RecyclerView) chooser(activity).requireView().findViewById(R.id.recyclerView)).getChildCount() > 0);
        RecyclerView list = chooser(activity).requireView().findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((CheckBox) list.getChildAt(i)).getText().toString());
        }
        return rows;
    }

    /** The plate typed in and confirmed: the jobs found, in the chooser. */
    static List<String> queryPlate(FragmentActivity task, String plate) {
        ((com.parkingwang.keyboard.view.InputView) task.findViewById(R.id.inputView)).setText(plate);
        tap(task.findViewById(R.id.btnConfirm));
        return waitForJobs(task);
    }

    static CheckBox jobRow(FragmentActivity activity, String jobCode) {
        RecyclerView list = chooser(activity).requireView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox row = (CheckBox) list.getChildAt(i);
            if (row.getText().toString().contains(jobCode)) {
                return row;
            }
        }
        throw new AssertionError("no row " + jobCode);
    }

    static Fragment page(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** A PNG of the QR code of the given text, as a label or seal printed for the camera. */
    static String qrPicture(String text) throws Exception {
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < m.getHeight(); y++) {
            for (int x = 0; x < m.getWidth(); x++) {
                image.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
            }
        }
        File file = File.createTempFile("code", ".png");
        file.deleteOnExit();
        ImageIO.write(image, "png", file);
        return file.getPath();
    }
}
