/*
 * Collects one exception entry for a seal and hands the filled SealPhoto back through
 * onFragmentResult. The user picks an exception type from expTypeList in a picker. If that type
 * equals the fixed literal in isInvalidSeal, the user must type a seal number; for any other type,
 * a watermarked photo must be uploaded instead. The setters of item, expType and tempPathInfo
 * write straight into views, so assign them only after the layout is inflated. Fill expTypeList
 * before assigning item.
 */
package com.ixvoro.android.vehicle.view.fragment.task.widget

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.common.format
import com.ixvoro.android.vehicle.common.loadImage
import com.ixvoro.android.vehicle.data.task.ExpType
import com.ixvoro.android.vehicle.data.task.Image
import com.ixvoro.android.vehicle.data.task.SealPhoto
import com.ixvoro.android.vehicle.data.task.SealPhotoType
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import kotlinx.android.synthetic.main.seal_photo.*
import java.util.regex.Pattern

class SealPhotoFragment : ViewFragment() {

    /**
     * Must be set before initView runs, or no click listeners are attached; it is also passed to
     * every photo upload.
     */
    var task: Task? = null

    /**
     * Writes the seal location into both labels and preselects the first entry of expTypeList; an
     * empty list leaves expType null.
     */
    var item: SealPhoto = SealPhoto()
        set(value) {
            tvExpTypeInfo.text = format(R.string.text_exp_type, value.sealLocation)
            tvExpSeal.text = format(R.string.text_seal_number, value.sealLocation)
            expType = expTypeList.firstOrNull()
            field = value
        }

    /**
     * Picker options are built from this list in order, so the picker's options1 index maps
     * straight back into it.
     */
    var expTypeList: MutableList<ExpType> = ArrayList()

    /**
     * Shows the chosen value in the reason label and shows the seal-number row only for the
     * isInvalidSeal literal; null clears the label and hides the row.
     */
    private var expType: ExpType? = null
        set(value) {
            tvSealReason.text = value?.expValue
            llExpSeal.visibility = if (isInvalidSeal(value?.expValue)) View.VISIBLE else View.GONE
            field = value
        }

    /**
     * Setting a value with a path loads that file into the photo view; null or a missing path
     * shows the add icon.
     */
    private var tempPathInfo: Image? = null
        set(value) {
            if (value?.path != null) {
                ivSealPhoto.loadImage(value.path)
            } else {
                ivSealPhoto.setImageResource(R.drawable.add)
            }
            field = value
        }

    /**
     * With no argument it checks the current expType; a null type or value gives false.
     */
    fun isInvalidSeal(
        s: String? = expType?.expValue
    ): Boolean {
        return s == "施封无效"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.seal_photo)
    }

    override fun initView() {
        super.initView()
        // Without a task, no listeners are attached and every button does nothing.
        if (task == null) return
        setOnClickListener(listOf(rlChooseSealReason, ivSealPhoto, btnUploadSealPhoto)) {
            when (it) {
                rlChooseSealReason -> {
                    showPicker(object : OnOptionsSelectListener {
                        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                            expType = expTypeList[options1]
                        }
                    }, expTypeList.map { expType ->
                        expType.expValue
                    })
                }
                ivSealPhoto -> {
                    // A photo is only allowed when the reason label matches the selected type;
                    // otherwise a toast is shown.
                    if (tvSealReason.text != expType?.expValue) {
                        toast(R.string.tip_checked_seal_error)
                        return@setOnClickListener
                    }
                    ImagePickFragment().setPictureCallback { path ->
                        showLoadingView(R.string.uploading)
                        // Uploads the picked file with the seal location (empty if null), the
                        // task, a true flag and the selected type, and observes the result on this
                        // fragment's lifecycle.
                        appManager()
                            .httpApi
                            .uploadFileWithWaterMark(
                                path,
                                item.sealLocation.orEmpty(),
                                task!!,
                                true,
                                expType
                            )
                            .asyncResult()
                            .observe(fragment, Observer {
                                dismissLoadingView()
                                if (it != null && it.success) {
                                    if (it.data != null) {
                                        // Replaces the returned path with the local file path so
                                        // the tempPathInfo setter loads the local image.
                                        it.data?.path = path
                                        tempPathInfo = it.data
                                    } else {
                                        toast(R.string.upload_failed)
                                    }
                                }
                            })
                    }.showAsDialog(activity)
                }

                btnUploadSealPhoto -> {
                    val sealNumber = etExpSeal.text.toString().trim()
                    // A type must be chosen before submitting.
                    if (expType == null) {
                        toast(R.string.tip_checked_seal_error)
                        return@setOnClickListener
                    }

                    if (isInvalidSeal()) {
                        if (sealNumber.isEmpty()) {
                            toast(R.string.seal_info)
                            return@setOnClickListener
                        }

                        // Seal number: 12 digits starting with 3, or 9 digits starting with 6
                        if (!Pattern.matches("(^3\\d{11}$)|(^6\\d{8}$)", sealNumber)) {
                            // For example, "61234567" has only eight digits and is rejected here;
                            // "612345678" passes.
                            toast(format(R.string.seal_error, item.sealLocation))
                            return@setOnClickListener
                        }
                    } else {
                        // Any type other than the literal requires an uploaded photo.
                        if (tempPathInfo == null) {
                            toast(R.string.tip_upload_seal_photo_empty)
                            return@setOnClickListener
                        }
                    }

                    item.sealExpType = expType?.expValue
                    item.type = SealPhotoType.EXCEPTION
                    item.photoInfoVo = tempPathInfo
                    // The seal number is stored only for the invalid case; otherwise item.seal
                    // keeps its earlier value.
                    if (isInvalidSeal()) item.seal = sealNumber
                    // Clearing the selection and the photo resets the form views; item itself is
                    // the same object passed to onFragmentResult.
                    expType = null
                    tempPathInfo = null
                    onFragmentResult(item)
                }
            }
        }
    }
}
