/*
 * Scans codes from the camera. onResume opens the camera and asks for one preview frame; each
 * frame is cropped to the framing rect and decoded on the camera's thread, and a failure asks for
 * the next frame, so one request is pending at a time. The first decoded text is posted to the
 * main thread. There, if the page is still resumed, the camera and scan animation stop, the text
 * becomes the fragment result and the page finishes. The one MultiFormatReader keeps the hints set
 * in initView and is reset after every attempt.
 */
package com.pribenex.lib_zxing.android;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixvoro.android.kit.view.BestFragment;
import com.pribenex.lib_zxing.view.ViewfinderCallback;
import com.pribenex.lib_zxing.view.ViewfinderView;

import java.util.EnumMap;
import java.util.Map;

import qrscan.lib.base.R;
import qrscan.lib.base.camera.CameraManager;
import qrscan.lib.base.config.ScanConfig;

/**
 * The scanner page: camera preview frames are decoded inside the framing rect until a code is
 * read; its text goes to the fragment result (a String) and the page closes.
 */
public class CaptureActivity extends BestFragment implements CameraManager.PreviewCallback {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader reader = new MultiFormatReader();
    private CameraManager cameraManager;
    private ViewfinderView viewfinderView;
    private ImageView previewView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture);
    }

    @Override
    protected void initView() {
        super.initView();
        previewView = getView().findViewById(R.id.previewView);
        viewfinderView = getView().findViewById(R.id.viewfinderView);
        cameraManager = new CameraManager(getContext());
        viewfinderView.setZxingConfig(new ScanConfig());
        viewfinderView.setCameraManager(cameraManager);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // The result point callback lets the reader hand candidate points found while decoding to
        // the viewfinder, which draws them.
        hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ViewfinderCallback(viewfinderView));
        reader.setHints(hints);
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraManager.openDriver(previewView);
        cameraManager.requestPreviewFrame(this);
    }

    @Override
    public void onPause() {
        cameraManager.closeDriver();
        viewfinderView.stopScanAnimation();
        super.onPause();
    }

    /** Runs on the camera's thread; asks for the next frame until one decodes. */
    @Override
    public void onPreviewFrame(byte[] data, int width, int height) {
        Rect rect = cameraManager.getFramingRectInPreview();
        // Only the framing rect of the frame is decoded, so a code outside the on-screen box is
        // not read; the final false means the image is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException ignored) {
        } finally {
            reader.reset();
        }
        // A ReaderException leaves result null, meaning no code was found in this frame, so a new
        // frame is requested.
        if (result == null) {
            cameraManager.requestPreviewFrame(this);
            return;
        }
        final String text = result.getText();
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleDecode(text);
            }
        });
    }

    private void handleDecode(String text) {
        // A result posted after onPause, when the camera is already closed, is dropped instead of
        // ending a page that is not shown.
        if (!isResumed()) {
            return;
        }
        cameraManager.closeDriver();
        viewfinderView.stopScanAnimation();
        onFragmentResult(text);
        finish();
    }
}
