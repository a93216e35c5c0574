/*
 * Runs an image picker that saves one scaled copy of either a new camera photo or a gallery image,
 * then hands the saved file's absolute path to the registered callback. Both flows follow the same
 * chain. First hasPermissions must grant the listed permissions. Then startActivity launches an
 * external activity and reports its result to a callback. Then asyncTask has Glide decode the
 * image at imageWidth by imageHeight, and saveBitmap writes it to a fresh path from
 * generateImagePath. The observer on that task calls onViewCallback and finish only when the save
 * returns true. Register the receiver with setPictureCallback before a flow can complete.
 */
package com.ixvoro.android.vehicle.view.fragment.image;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.lifecycle.Observer;

import com.ixvoro.android.kit.view.BestFragment;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.AppManager;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import kotlin.Unit;

public final class ImagePickFragment extends ViewFragment {
    /**
     * Bounds passed to Glide's submit in both flows, so every decoded bitmap is requested at 480
     * by 640 rather than at the source's full resolution.
     */
    final int imageWidth = 480;
    final int imageHeight = 640;

    /**
     * Camera flow: it asks for camera and both storage permissions. If they are denied, the
     * permission callback gets false and nothing else happens, with no message.
     */
    private final void takePhoto() {
        hasPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new BestFragment.ViewCallback<Boolean>() {
            @Override
            public final void onViewCallback(Boolean bool) {
                if (bool.booleanValue()) {
                    // The camera app writes the full-size photo to this path, passed as the
                    // EXTRA_OUTPUT extra. It is the source for scaling below.
                    final File path = CommonKt.appManager().generateImagePath();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, ImagePickFragment.this.kit().file().toUri(path));
                    // The write grant lets the camera app write to the file URI.
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The result callback's pair.first tells whether the camera activity reported
                    // success; pair.second is not used in this flow.
                    ImagePickFragment.this.startActivity(intent, new BestFragment.ViewCallback<Pair<Boolean, Intent>>() {
                        @Override
                        public final void onViewCallback(Pair<Boolean, Intent> pair) {
                            // Any result other than success falls through to the camera-missing
                            // toast below, so a user cancelling the camera also sees it.
                            if (pair.first == Boolean.TRUE) {
                                // A second path is used for the scaled copy so the full-size
                                // capture at path can be removed once the copy exists.
                                final File newPath = CommonKt.appManager().generateImagePath();
                                // Scale the captured photo into a new file; the original is deleted once saved
                                ImagePickFragment.this.asyncTask(new Callable<Boolean>() {
                                    @Override
                                    public final Boolean call() throws InterruptedException, ExecutionException {
                                        RequestBuilder<Bitmap> asBitmap = Glide.with(ImagePickFragment.this.requireContext()).asBitmap();
                                        asBitmap.load(path);
                                        // get() blocks until Glide finishes decoding.
                                        // InterruptedException and ExecutionException are not
                                        // caught here and propagate out of call, unlike the
                                        // gallery flow, which catches them.
                                        Bitmap bitmap = asBitmap.submit(ImagePickFragment.this.imageWidth, ImagePickFragment.this.imageHeight).get();
                                        boolean saveBitmap = CommonKt.appManager().saveBitmap(newPath != null ? newPath.getPath() : null, bitmap);
                                        if (saveBitmap) {
                                            // The source capture is deleted only after a
                                            // successful save. If the save fails, the full-size
                                            // file stays on disk.
                                            ImagePickFragment.this.kit().file().delete(path);
                                        }
                                        return saveBitmap;
                                    }
                                }).observe(ImagePickFragment.this.getFragment(), new Observer<Boolean>() {
                                    @Override
                                    public final void onChanged(Boolean bool) {
                                        // Boolean.TRUE.equals treats null and false alike. On a
                                        // failed save the picker stays open and shows nothing.
                                        if (Boolean.TRUE.equals(bool)) {
                                            ImagePickFragment.this.onViewCallback(newPath.getAbsolutePath());
                                            ImagePickFragment.this.finish();
                                        }
                                    }
                                });
                                return;
                            }
                            ImagePickFragment.this.toast(ImagePickFragment.this.getString(R.string.tip_camera_not_exist));
                        }
                    });
                }
            }
        });
    }

    /**
     * Gallery flow: it needs only the storage permissions and asks for any image MIME type. The
     * picked content URI comes back in the result intent.
     */
    private final void imagePick() {
        hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new BestFragment.ViewCallback<Boolean>() {
            @Override
            public final void onViewCallback(Boolean bool) {
                if (bool.booleanValue()) {
                    Intent intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // The read grant lets the returned content URI be read.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ImagePickFragment.this.startActivity(intent, new BestFragment.ViewCallback<Pair<Boolean, Intent>>() {
                        @Override
                        public final void onViewCallback(final Pair<Boolean, Intent> pair) {
                            // A non-null result intent is required because the image URI is read
                            // from it. Unsuccessful or empty results are ignored without a toast.
                            if (pair.first == Boolean.TRUE && pair.second != null) {
                                final File newPath = CommonKt.appManager().generateImagePath();
                                ImagePickFragment.this.asyncTask(new Callable<Object>() {
                                    @Override
                                    public final Object call() {
                                        // Any exception from decoding or saving is logged and
                                        // turned into Unit.INSTANCE. That is not Boolean.TRUE, so
                                        // the observer treats it as a failure.
                                        try {
                                            String savePath = null;
                                            Uri data = pair.second.getData();
                                            RequestBuilder<Bitmap> asBitmap = Glide.with(ImagePickFragment.this.requireContext()).asBitmap();
                                            asBitmap.load(data);
                                            Bitmap bitmap = asBitmap.submit(ImagePickFragment.this.imageWidth, ImagePickFragment.this.imageHeight).get();
                                            AppManager appManager = CommonKt.appManager();
                                            if (newPath != null) {
                                                savePath = newPath.getPath();
                                            }
                                            // Nothing is deleted here, because the source is the
                                            // picked URI and not a file this fragment created.
                                            return Boolean.valueOf(appManager.saveBitmap(savePath, bitmap));
                                        } catch (Exception e) {
                                            ImagePickFragment.this.log(e, new Object[0]);
                                            return Unit.INSTANCE;
                                        }
                                    }
                                }).observe(ImagePickFragment.this.getFragment(), new Observer<Object>() {
                                    @Override
                                    public final void onChanged(Object obj) {
                                        if (Boolean.TRUE.equals(obj)) {
                                            ImagePickFragment.this.onViewCallback(newPath.getAbsolutePath());
                                            ImagePickFragment.this.finish();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void initView() {
        super.initView();
        // The three buttons share one listener, which picks the action by comparing the clicked
        // view with fresh findViewById lookups.
        setOnClickListener(Arrays.asList(new TextView[]{getView().findViewById(R.id.tvTakePhoto), getView().findViewById(R.id.tvImagePick), getView().findViewById(R.id.tvCancel)}), new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (view == ImagePickFragment.this.getView().findViewById(R.id.tvTakePhoto)) {
                    ImagePickFragment.this.takePhoto();
                } else if (view == ImagePickFragment.this.getView().findViewById(R.id.tvImagePick)) {
                    ImagePickFragment.this.imagePick();
                } else if (view == ImagePickFragment.this.getView().findViewById(R.id.tvCancel)) {
                    ImagePickFragment.this.finish();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.image_pick);
    }

    @Override
    public void onStart() {
        super.onStart();
        // configDialog runs on every start, not once in onCreate, so it is applied each time the
        // fragment becomes visible.
        configDialog();
    }

    /**
     * Registers the receiver of the saved file's absolute path through addViewCallback. It returns
     * this so the call can be chained where the picker is built.
     */
    public final ImagePickFragment setPictureCallback(BestFragment.ViewCallback<String> viewCallback) {
        addViewCallback(viewCallback);
        return this;
    }
}
