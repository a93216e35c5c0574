/*
 * Lets the user pick a photo, uploads it, previews it and hands the uploaded Image back through
 * onFragmentResult. Tapping ivCarPhoto opens an ImagePickFragment dialog. The chosen path is
 * uploaded through the app's VehicleApi and, on success, stored with setTempPathInfo, which also
 * refreshes the preview. Tapping btnUploadCarPhoto then delivers the stored Image and clears it,
 * or shows a hint when none is stored and the type calls for one.
 */
package com.ixvoro.android.vehicle.view.fragment.task.widget;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.ixvoro.android.kit.view.BestFragment;
import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.common.VehicleApi;
import com.ixvoro.android.vehicle.data.BaseResponse;
import com.ixvoro.android.vehicle.data.task.Image;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment;
import com.ixvoro.android.vehicle.view.fragment.task.ArrivalSealPhotoFragment;

import org.jetbrains.annotations.Nullable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class CarPhotoFragment extends ViewFragment {
    /**
     * Chooses which empty-photo hint the upload button shows, and defaults to the number-plate
     * type.
     */
    private int type = ArrivalSealPhotoFragment.TYPE_NUMBER_PLATE;
    /**
     * Holds the Image from the last successful upload, or null when none is waiting to be
     * delivered.
     */
    private @Nullable Image tempPathInfo;

    public final @Nullable Image getTempPathInfo() {
        return this.tempPathInfo;
    }

    /**
     * Calls getView(), so it must only run once the view exists. A non-null Image with a path is
     * loaded into ivCarPhoto, while null or a pathless Image resets the preview to the add
     * drawable.
     */
    public final void setTempPathInfo(@Nullable Image tempPathInfo) {
        if (tempPathInfo != null && tempPathInfo.getPath() != null) {
            ImageView ivCarPhoto = this.getView().findViewById(R.id.ivCarPhoto);
            Intrinsics.checkNotNullExpressionValue(ivCarPhoto, "ivCarPhoto");
            CommonKt.loadImage(ivCarPhoto, tempPathInfo.getPath());
        } else {
            ((ImageView)this.getView().findViewById(R.id.ivCarPhoto)).setImageResource(R.drawable.add);
        }
        this.tempPathInfo = tempPathInfo;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.car_photo);
    }

    protected void initView() {
        super.initView();
        final ImageView ivCarPhoto = this.getView().findViewById(R.id.ivCarPhoto);
        final Button btnUploadCarPhoto = this.getView().findViewById(R.id.btnUploadCarPhoto);
        // One listener serves both views and tells them apart by comparing the clicked view with a
        // fresh findViewById lookup.
        this.setOnClickListener(CollectionsKt.listOf(new View[]{ivCarPhoto, btnUploadCarPhoto}), new View.OnClickListener() {
            final public void onClick(View view) {
                if(Intrinsics.areEqual(view, CarPhotoFragment.this.getView().findViewById(R.id.ivCarPhoto))) {
                    (new ImagePickFragment()).setPictureCallback(new BestFragment.ViewCallback<String>() {
                        public void onViewCallback(final String path) {
                            // The loading view stays up until the upload's observer receives a
                            // response and dismisses it in onChanged.
                            CarPhotoFragment.this.showLoadingView(R.string.uploading);
                            VehicleApi httpApi = CommonKt.appManager().getHttpApi();
                            Intrinsics.checkNotNullExpressionValue(path, "path");
                            httpApi.uploadFile(path).asyncResult().observe(CarPhotoFragment.this.getFragment(), new Observer<BaseResponse<Image>>() {
                                final public void onChanged(BaseResponse<Image> response) {
                                    CarPhotoFragment.this.dismissLoadingView();
                                    // A null or unsuccessful response only dismisses the loading
                                    // view, with no toast and no change of state.
                                    if(response != null && response.getSuccess()) {
                                        if(response.getData() != null) {
                                            Image data = response.getData();
                                            if(data != null) {
                                                // Replaces the returned Image's path with the local
                                                // picked path, and setTempPathInfo then loads that
                                                // path into the preview.
                                                data.setPath(path);
                                            }

                                            CarPhotoFragment.this.setTempPathInfo(response.getData());
                                        } else {
                                            // A successful response without data is treated as a
                                            // failed upload.
                                            CarPhotoFragment.this.toast(R.string.upload_failed);
                                        }
                                    }

                                }
                            });
                        }
                    }).showAsDialog(CarPhotoFragment.this.getActivity());
                } else if(Intrinsics.areEqual(view, CarPhotoFragment.this.getView().findViewById(R.id.btnUploadCarPhoto))) {
                    // With nothing uploaded, the number-plate and car-register types show their
                    // own hint and stop. Any other type falls through, and the null check below
                    // then does nothing.
                    if(CarPhotoFragment.this.getTempPathInfo() == null) {
                        switch(CarPhotoFragment.this.getType()) {
                            case ArrivalSealPhotoFragment.TYPE_NUMBER_PLATE:
                                CarPhotoFragment.this.toast(R.string.tip_upload_number_plate_empty);
                                return;
                            case ArrivalSealPhotoFragment.TYPE_CAR_REGISTER:
                                CarPhotoFragment.this.toast(R.string.tip_upload_car_register_empty);
                                return;
                            default:
                                break;
                        }
                    }

                    if(CarPhotoFragment.this.getTempPathInfo() != null) {
                        // The Image is delivered before clearing, because setTempPathInfo(null)
                        // drops the field and resets the preview to the add drawable, ready for
                        // another photo.
                        CarPhotoFragment.this.onFragmentResult(CarPhotoFragment.this.getTempPathInfo());
                        CarPhotoFragment.this.setTempPathInfo(null);
                    }

                }
            }
        });
    }
}
