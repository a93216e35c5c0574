package qrscan.lib.base.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the scanner base library's camera driver (qrscan.lib.base.camera.CameraManager,
 * which runs android.hardware.Camera). The camera is a device: what it sees is the image file named
 * by System.getProperty("camera.image"), held inside the framing rect on a white background (no
 * file: a blank scene). Preview frames have the screen's size; each requested frame is the scene's
 * luminance (the Y plane of a preview frame), delivered on the camera's thread one frame interval
 * after the request, and shown in the preview view.
 */
public final class CameraManager {

    public interface PreviewCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    private static final long FRAME_INTERVAL_MS = 100;
    private final int screenWidth;
    private final int screenHeight;
    private Rect framingRect;
    private ScheduledExecutorService camera;
    private ImageView preview;

    public CameraManager(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    public synchronized void openDriver(ImageView preview) {
        this.preview = preview;
        camera = Executors.newSingleThreadScheduledExecutor();
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.shutdownNow();
            camera = null;
            preview = null;
        }
    }

    public synchronized void requestPreviewFrame(final PreviewCallback callback) {
        if (camera == null) {
            return;
        }
        final ImageView view = preview;
        final ScheduledExecutorService driver = camera;
        driver.schedule(new Runnable() {
            @Override
            public void run() {
                int[] scene = scene();
                final Bitmap shown = Bitmap.createBitmap(scene, screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(shown);
                    }
                });
                byte[] data = new byte[scene.length];
                for (int i = 0; i < scene.length; i++) {
                    int c = scene[i];
                    data[i] = (byte) ((Color.red(c) + 2 * Color.green(c) + Color.blue(c)) / 4);
                }
                if (isCurrent(driver)) {
                    callback.onPreviewFrame(data, screenWidth, screenHeight);
                }
            }
        }, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
    }

    /** False once the driver that took the request is closed, so a late frame is dropped. */
    private synchronized boolean isCurrent(ScheduledExecutorService driver) {
        return camera == driver;
    }

    /** A square of 5/8 of the screen's shorter side, centred on the screen. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            int size = Math.min(screenWidth, screenHeight) * 5 / 8;
            int left = (screenWidth - size) / 2;
            int top = (screenHeight - size) / 2;
            framingRect = new Rect(left, top, left + size, top + size);
        }
        return framingRect;
    }

    /** Preview frames have the screen's size, so the rect is the same in both. */
    public Rect getFramingRectInPreview() {
        return new Rect(getFramingRect());
    }

    /** The scene in front of the camera as ARGB pixels: the image fitted into 4/5 of the frame. */
    private int[] scene() {
        int[] pixels = new int[screenWidth * screenHeight];
        Arrays.fill(pixels, Color.WHITE);
        String path = System.getProperty("camera.image");
        Bitmap image = path == null ? null : decode(path);
        if (image == null) {
            return pixels;
        }
        int iw = image.getWidth();
        int ih = image.getHeight();
        int[] src = new int[iw * ih];
        image.getPixels(src, 0, iw, 0, 0, iw, ih);
        Rect frame = getFramingRect();
        float scale = 0.8f * Math.min((float) frame.width() / iw, (float) frame.height() / ih);
        int w = (int) (iw * scale);
        int h = (int) (ih * scale);
        int left = frame.centerX() - w / 2;
        int top = frame.centerY() - h / 2;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = src[(int) (y / scale) * iw + (int) (x / scale)];
                int a = Color.alpha(c);
                int white = (255 - a) * 255;
                pixels[(top + y) * screenWidth + left + x] = Color.rgb((Color.red(c) * a + white) / 255,
                        (Color.green(c) * a + white) / 255, (Color.blue(c) * a + white) / 255);
            }
        }
        return pixels;
    }

    private static Bitmap decode(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}
