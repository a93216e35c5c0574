/*
 * Collects seal numbers, seal photos and plate checks for one arrival stop of a vehicle task, then
 * submits them in one request. Each list row edits one SealPhoto in the adapter's data. A
 * right-hand drawer hosts two child fragments in separate frames, and only one frame is shown at a
 * time. SealPhotoFragment edits a seal row's exception, and CarPhotoFragment takes a photo of a
 * plate that differs from the task. Their results come back through setFragmentResult callbacks
 * into this fragment's state. `task` must be set before initView runs. Submit then validates
 * plates, trailer, seals and duplicates, builds an optional VehicleAbnormal, calls
 * executeVehicleJob, and finishes the screen on success.
 */
package com.ixvoro.android.vehicle.view.fragment.task

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.parkingwang.keyboard.OnInputChangedListener
import com.parkingwang.keyboard.PopupKeyboard
import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter
import com.ixvoro.android.kit.view.widget.RecyclerView
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.CONST_SEAL_REGEX
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.common.format
import com.ixvoro.android.vehicle.common.loadImage
import com.ixvoro.android.vehicle.data.BaseResponse
import com.ixvoro.android.vehicle.data.ExecuteTaskRequest
import com.ixvoro.android.vehicle.data.task.ExpType
import com.ixvoro.android.vehicle.data.task.Image
import com.ixvoro.android.vehicle.data.task.SealPhoto
import com.ixvoro.android.vehicle.data.task.SealPhotoType
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.data.task.VehicleAbnormal
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment
import com.ixvoro.android.vehicle.view.fragment.task.widget.CarPhotoFragment
import com.ixvoro.android.vehicle.view.fragment.task.widget.SealPhotoFragment
import com.ixvoro.android.vehicle.view.widget.TextListener
import com.pribenex.lib_zxing.android.CaptureActivity
import com.parkingwang.keyboard.view.InputView
import kotlinx.android.synthetic.main.item_seal_photo.view.*
import java.util.regex.Pattern

class ArrivalSealPhotoFragment : ViewFragment() {

    /**
     * Must be assigned before initView. When it is null, initView only sets the title. Most
     * handlers dereference it with `!!`.
     */
    var task: Task? = null
    /**
     * Captured once, when the fragment instance is created, and sent as `request.scanTime`. It
     * records when the screen was built, not when Submit was pressed.
     */
    private val scanTime = System.currentTimeMillis()

    /**
     * Uploaded image for a number plate that differs from the task. Any non-null value makes
     * submit build a VehicleAbnormal. It is reset to null whenever the entered plate matches the
     * task again.
     */
    private var pathInfoPlate: Image? = null

    /**
     * Created only in initView, after the null check on `task`. The row click handlers and submit
     * read it, so they rely on initView having passed that check.
     */
    private lateinit var sealPhotoFragment: SealPhotoFragment

    /**
     * Same role as pathInfoPlate, but for the trailer plate and its abnormal photo.
     */
    private var pathInfoCarRegister: Image? = null

    /**
     * The list starts with two rows and is handed to the adapter as its data in initView. Row 0
     * can never be removed.
     */
    private val items: MutableList<SealPhoto> = mutableListOf(SealPhoto(0), SealPhoto(1))

    /**
     * One instance serves both plate kinds. Its `type` and `tempPathInfo` are set before each
     * drawer opening, and its result is routed back by that same `type`.
     */
    private val carPhotoFragment = CarPhotoFragment()
    private val viewAdapter = object : RecyclerViewAdapter<SealPhoto>(R.layout.item_seal_photo) {
        override fun onBindView(viewHolder: ViewHolder, position: Int) {
            // Marks the holder as not recyclable, so its views are not reused for another
            // position. Each bind adds a new text listener and click closures that capture this
            // `position`.
            viewHolder.setIsRecyclable(false)
            val itemView = viewHolder.itemView
            // Only the last row shows the add and remove icons, and a sole row at position 0 shows
            // add only. Example: with 3 rows, rows 0 and 1 show neither icon and row 2 shows both.
            // With 1 row, row 0 shows add only.
            if (position == dataList.size - 1) {
                itemView.ivAdd.visibility = View.VISIBLE
                itemView.ivRemove.visibility = View.VISIBLE
                if (position == 0) {
                    itemView.ivAdd.visibility = View.VISIBLE
                    itemView.ivRemove.visibility = View.GONE
                }
            } else {
                itemView.ivAdd.visibility = View.GONE
                itemView.ivRemove.visibility = View.GONE
            }

            // The location label is derived from the position on every bind, so labels renumber
            // after a removal. Row 0 gets a fixed label. Row n gets the door label followed by n,
            // so position 2 yields a label ending in "2".
            getItem(position).sealLocation = if (position == 0) {
                "车尾"
            } else {
                "车门"+position
            }

            // Typed text is trimmed and stored into `seal` only while the row's type is SEAL.
            // EXCEPTION rows disable the field, so their shown text never reaches the model.
            itemView.etNumber.addTextChangedListener(object : TextListener() {
                override fun onTextChanged(s: CharSequence) {
                    getItem(position).run {
                        val number = s.toString().trim()
                        when (type) {
                            SealPhotoType.SEAL -> {
                                seal = number
                            }
                            else -> {}
                        }

                    }

                }
            })

            // Renders by type. SEAL rows are editable, with a scan icon and an add-abnormal icon.
            // EXCEPTION rows show fixed red text, hide scan, disable editing and show a
            // clear-abnormal icon. A null type leaves these views as inflated.
            getItem(position).run {
                when (type) {
                    SealPhotoType.SEAL -> {
                        itemView.ivScan.visibility = View.VISIBLE
                        itemView.ivAbnormal.setImageResource(R.drawable.add_abnormal)
                        itemView.ivPhoto.loadImage(photoInfoVo?.path)
                        itemView.etNumber.run {
                            isEnabled = true
                            setText(seal)
                            setTextColor(getColor(R.color.font_normal))
                        }
                    }

                    SealPhotoType.EXCEPTION -> {
                        itemView.ivScan.visibility = View.GONE
                        itemView.ivAbnormal.setImageResource(R.drawable.clear_abnormal)
                        itemView.ivPhoto.loadImage(photoInfoVo?.path)
                        itemView.etNumber.run {
                            setText("已上报异常")
                            isEnabled = false
                            setTextColor(Color.RED)
                        }
                    }
                    else -> {}
                }
            }

            itemView.tvNumberInfo.text = getItem(position).sealLocation

            // One listener serves all five row icons and dispatches by view identity. Each branch
            // acts on the `position` captured at bind time.
            setOnClickListener(listOf(itemView.ivAbnormal, itemView.ivScan, itemView.ivPhoto, itemView.ivAdd, itemView.ivRemove), object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (v) {
                        // For a SEAL row, this opens the drawer's seal pane on this item. For an
                        // EXCEPTION row, it asks for confirmation and then resets the row.
                        itemView.ivAbnormal -> {
                            when (getItem(position).type) {
                                SealPhotoType.SEAL -> {
                                    sealPhotoFragment.item = getItem(position)
                                    // Both child fragments live in the same drawer, so the seal
                                    // frame is shown and the car frame hidden before opening.
                                    view.findViewById<FrameLayout>(R.id.sealPhoto).visibility = View.VISIBLE
                                    view.findViewById<FrameLayout>(R.id.carPhoto).visibility = View.GONE
                                    view.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(view.findViewById<RelativeLayout>(R.id.rlRight))
                                }

                                SealPhotoType.EXCEPTION -> {
                                    newDialogBuilder()
                                            .setMessage(R.string.tip_remove_exp_type)
                                            .setPositiveButton(R.string.text_confirm, object : DialogInterface.OnClickListener {
                                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                                    // Replaces the item with a fresh SealPhoto built
                                                    // from the position. This drops the exception, the
                                                    // seal and any uploaded photo for that row.
                                                    dataList[position] = SealPhoto(position)
                                                    notifyDataSetChanged()
                                                }
                                            })
                                            .setNegativeButton(R.string.text_cancel, null)
                                            .show()
                                }
                                else -> {}

                            }
                        }

                        // After the camera permission is granted, the scanned string is written
                        // into the text field. The text listener above then stores it as `seal`
                        // for SEAL rows.
                        itemView.ivScan -> {
                            cameraPermission(object : ViewCallback<Boolean> {
                                override fun onViewCallback(granted: Boolean) {
                                    if (granted) {
                                        CaptureActivity()
                                                .setFragmentResult(object : ViewCallback<Any> {
                                                    override fun onViewCallback(result: Any?) {
                                                        if (result is String) {
                                                            itemView.etNumber.setText(result)
                                                        }
                                                    }
                                                })
                                                .show(activity)
                                    }
                                }
                            })

                        }

                        // Picks an image and uploads it with the row's label as watermark text. On
                        // success with data, the returned Image is stored on the item and its path
                        // is replaced by the local path before rebinding. Success without data
                        // toasts an error. A failed response only dismisses the loader.
                        itemView.ivPhoto -> {
                            val fragment = ImagePickFragment()
                            fragment.setPictureCallback(object : ViewCallback<String> {

                                override fun onViewCallback(path: String) {
                                    showLoadingView(R.string.uploading)
                                    appManager().httpApi.uploadFileWithWaterMark(path, itemView.tvNumberInfo.text.toString(), task!!)
                                            .asyncResult()
                                            .observe(getFragment(), Observer<BaseResponse<Image>> {
                                                dismissLoadingView()

                                                if (it?.success == true) {
                                                    if (it.data != null) {
                                                        getItem(position).photoInfoVo = it.data
                                                        // The local file path is used so that `loadImage` in
                                                        // the next bind shows the picked picture.
                                                        getItem(position).photoInfoVo?.path = path
                                                        notifyDataSetChanged()
                                                    } else {
                                                        toast(R.string.upload_failed)
                                                    }
                                                }

                                            })
                                }

                            })
                            fragment.showAsDialog(activity)

                        }

                        // Appends a new row and rebinds. The new row becomes last, so the add and
                        // remove icons move to it.
                        itemView.ivAdd -> {
                            dataList.add(SealPhoto(dataList.size+1))
                            notifyDataSetChanged()
                        }

                        // Removal needs confirmation. The button only appears on the last row, and
                        // position 0 is guarded again before removing.
                        itemView.ivRemove -> {
                            newDialogBuilder()
                                    .setMessage(R.string.tip_remove_seal_photo)
                                    .setPositiveButton(R.string.text_confirm, object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            if (position != 0) {
                                                dataList.removeAt(position)
                                                notifyDataSetChanged()
                                            }
                                        }
                                    })
                                    .setNegativeButton(R.string.text_cancel, null)
                                    .show()

                        }
                    }
                }
            })
        }

    }

    /**
     * Only inflates the layout here. View lookups, listeners and child fragments are set up later
     * in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.arrival_seal_photo)
    }

    /**
     * Attaches a popup plate keyboard to each of the two input views. On each change, the typed
     * plate is compared with the task. A mismatch that the keyboard reports with `result` true
     * shows that plate's abnormal icon. Otherwise the icon is hidden and the stored photo is
     * cleared. Example: retyping exactly `task.licensePlate` clears pathInfoPlate, so submit no
     * longer sends a plate abnormal.
     */
    private fun initKeyboard() {
        val numberPlateKeyboard = PopupKeyboard(activity)
        numberPlateKeyboard.attach(view.findViewById(R.id.numberPlate), activity)
        numberPlateKeyboard.keyboardEngine.setHideOKKey(true)
        numberPlateKeyboard.controller.addOnInputChangedListener(object : OnInputChangedListener {
            override fun onCompleted(number: String, result: Boolean) {
                numberPlateKeyboard.dismiss(activity)
            }

            override fun onChanged(number: String, result: Boolean) {
                if (task!!.licensePlate != number && result) {
                    view.findViewById<ImageView>(R.id.ivAbnormalNumberPlate).visibility = View.VISIBLE
                } else {
                    pathInfoPlate = null
                    view.findViewById<ImageView>(R.id.ivAbnormalNumberPlate).visibility = View.GONE
                }
            }

        })
        val carRegistrationKeyboard = PopupKeyboard(activity)
        carRegistrationKeyboard.attach(view.findViewById(R.id.carRegistration), activity)
        carRegistrationKeyboard.keyboardEngine.setHideOKKey(true)
        carRegistrationKeyboard.controller.addOnInputChangedListener(object : OnInputChangedListener {
            override fun onCompleted(number: String, result: Boolean) {
                carRegistrationKeyboard.dismiss(activity)
            }

            // Same comparison for the trailer plate against `task.trailerLicensePlate`, clearing
            // pathInfoCarRegister when it matches or is not accepted.
            override fun onChanged(number: String, result: Boolean) {
                if (task!!.trailerLicensePlate != number && result) {
                    view.findViewById<ImageView>(R.id.ivAbnormalCarRegistration).visibility = View.VISIBLE
                } else {
                    pathInfoCarRegister = null
                    view.findViewById<ImageView>(R.id.ivAbnormalCarRegistration).visibility = View.GONE
                }
            }

        })
    }

    /**
     * Setup order matters here. The task check comes first, then the seal fragment, the list,
     * labels and keyboards, then the result callbacks, then adding the child fragments, and
     * finally loading exception types and wiring the buttons.
     */
    override fun initView() {
        super.initView()
        setTitle(R.string.seal_photo)

        if (task == null) {
            return
        }
        sealPhotoFragment = SealPhotoFragment()
        sealPhotoFragment.task = task
        view.findViewById<RecyclerView>(R.id.recyclerView).configRecyclerView()
        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            adapter = viewAdapter
        }
        viewAdapter.dataList = items
        // Locked closed, so the drawer cannot be swiped open. DrawerLayout still allows opening
        // and closing it from code, which the handlers do.
        view.findViewById<DrawerLayout>(R.id.drawerLayout).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // Requires `appManager().currentSite` to be set. Submit also reads its code, name and
        // uniqueCode.
        view.findViewById<TextView>(R.id.tvLocationInfo).text = appManager().currentSite!!.name
        view.findViewById<TextView>(R.id.tvRoute).text = format(R.string.text_route, task?.routeName)
        initKeyboard()
        val layoutParams = view.findViewById<RelativeLayout>(R.id.rlRight).layoutParams

        // The drawer panel is 85% of the screen width, e.g. 1080 px wide gives 918 px.
        layoutParams.width = (resources.displayMetrics.widthPixels * 0.85).toInt()
        view.findViewById<RelativeLayout>(R.id.rlRight).layoutParams = layoutParams


        // A returned Image is stored into the plate or trailer slot according to the fragment's
        // current `type`, and then the drawer closes. Results that are not Images are ignored.
        carPhotoFragment.setFragmentResult(object : ViewCallback<Any> {
            override fun onViewCallback(result: Any?) {
                when (result) {
                    is Image -> {
                        when (carPhotoFragment.type) {
                            TYPE_NUMBER_PLATE -> pathInfoPlate = result
                            TYPE_CAR_REGISTER -> pathInfoCarRegister = result
                        }
                        view.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(view.findViewById<RelativeLayout>(R.id.rlRight))
                    }
                }
            }
        })
        // A returned SealPhoto only triggers a rebind and closes the drawer. No fields are copied
        // here, because the fragment was given the row's item itself.
        sealPhotoFragment.setFragmentResult(object : ViewCallback<Any> {
            override fun onViewCallback(result: Any?) {
                when (result) {
                    is SealPhoto -> {
                        viewAdapter.notifyDataSetChanged()
                        view.findViewById<DrawerLayout>(R.id.drawerLayout).closeDrawer(view.findViewById<RelativeLayout>(R.id.rlRight))
                    }
                }
            }


        })
        // Both child fragments are placed into their frames up front. Switching between them is
        // done only by frame visibility.
        childFragmentManager.beginTransaction()
                .replace(R.id.carPhoto, carPhotoFragment)
                .commitAllowingStateLoss()
        childFragmentManager.beginTransaction()
                .replace(R.id.sealPhoto, sealPhotoFragment)
                .commitAllowingStateLoss()

        // Exception types are appended to the seal fragment's list. A failed response only
        // dismisses the loader, leaving that list as it was.
        showLoadingView(R.string.loading_data)
        appManager().httpApi.getVehicleSealExpTypeList().asyncResult().observe(getFragment(), Observer<BaseResponse<ExpType>> {
            dismissLoadingView()
            if (it?.success == true) {
                sealPhotoFragment.expTypeList.addAll(it.dataList ?: listOf())
            }
        })



        // One listener handles both scan rows, both abnormal icons and Submit, matching the
        // clicked view by identity.
        setOnClickListener(listOf(view.findViewById<RelativeLayout>(R.id.rlCarRegistrationScan), view.findViewById<RelativeLayout>(R.id.rlNumberPlateScan),
                view.findViewById<ImageView>(R.id.ivAbnormalNumberPlate), view.findViewById<ImageView>(R.id.ivAbnormalCarRegistration), view.findViewById<Button>(R.id.btnSubmit)), object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (v) {
                    view.findViewById<RelativeLayout>(R.id.rlNumberPlateScan), view.findViewById<RelativeLayout>(R.id.rlCarRegistrationScan) -> {
                        // The plate kind is derived from which scan row was clicked, and it picks
                        // both the target input view and the comparison field.
                        val type = if (v == view.findViewById<RelativeLayout>(R.id.rlNumberPlateScan)) TYPE_NUMBER_PLATE else TYPE_CAR_REGISTER
                        cameraPermission(object : ViewCallback<Boolean> {
                            override fun onViewCallback(granted: Boolean) {
                                if (granted) {
                                    CaptureActivity()
                                            .setFragmentResult(object : ViewCallback<Any> {
                                                override fun onViewCallback(result: Any?) {
                                                    if (result is String) {
                                                        // The scanned string is treated as a label and
                                                        // resolved to a plate through setNumberPlate, not
                                                        // written directly into the input.
                                                        val inputView = view.findViewById<InputView>(if (type == TYPE_NUMBER_PLATE) R.id.numberPlate else R.id.carRegistration)
                                                        setNumberPlate(type, inputView, result)
                                                    }
                                                }
                                            })
                                            .show(activity)
                                }
                            }
                        })

                    }
                    // Passes any previously stored plate image as `tempPathInfo` and shows the car
                    // pane in the drawer.
                    view.findViewById<ImageView>(R.id.ivAbnormalNumberPlate) -> {
                        carPhotoFragment.type = TYPE_NUMBER_PLATE
                        carPhotoFragment.tempPathInfo = pathInfoPlate

                        view.findViewById<FrameLayout>(R.id.sealPhoto).visibility = View.GONE
                        view.findViewById<FrameLayout>(R.id.carPhoto).visibility = View.VISIBLE
                        view.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(view.findViewById<RelativeLayout>(R.id.rlRight))
                    }

                    view.findViewById<ImageView>(R.id.ivAbnormalCarRegistration) -> {
                        carPhotoFragment.type = TYPE_CAR_REGISTER
                        carPhotoFragment.tempPathInfo = pathInfoCarRegister

                        view.findViewById<FrameLayout>(R.id.sealPhoto).visibility = View.GONE
                        view.findViewById<FrameLayout>(R.id.carPhoto).visibility = View.VISIBLE
                        view.findViewById<DrawerLayout>(R.id.drawerLayout).openDrawer(view.findViewById<RelativeLayout>(R.id.rlRight))
                    }

                    // Checks run in order and the first failure toasts and returns. The order is
                    // plate length, plate photo, trailer photo, trailer format, then each seal
                    // row, then duplicate seals.
                    view.findViewById<Button>(R.id.btnSubmit) -> {
                        val numberPlate = view.findViewById<InputView>(R.id.numberPlate).number
                        val carRegistration = view.findViewById<InputView>(R.id.carRegistration).number
                        // A plate shorter than 7 characters, including an empty one, is rejected.
                        if (numberPlate.length < 7) {
                            toast(R.string.tip_number_plate_empty)
                            return
                        }
                        // A plate that differs from the task requires an uploaded photo. For a
                        // matching plate this check passes even without a photo.
                        if (numberPlate != task?.licensePlate && pathInfoPlate == null) {
                            toast(R.string.tip_upload_number_plate_empty)
                            return
                        }
                        // The trailer plate is optional. If one is entered and differs from the
                        // task, a photo is required.
                        if (!TextUtils.isEmpty(carRegistration) && carRegistration != task?.trailerLicensePlate && pathInfoCarRegister == null) {
                            toast(R.string.tip_upload_car_register_empty)
                            return
                        }
                        // A non-empty trailer plate must contain one fixed character. An empty
                        // trailer skips this check.
                        if (!TextUtils.isEmpty(carRegistration) && !carRegistration.contains("挂")) {
                            toast(R.string.tip_car_register_error)
                            return
                        }

                        // An abnormal report is built only when at least one plate photo is
                        // stored. Example: a matching plate and no trailer photo gives null.
                        val abnormalInfo = if (pathInfoPlate == null && pathInfoCarRegister == null) {
                            null
                        } else {
                            VehicleAbnormal().apply {
                                nodeCode = appManager().currentSite!!.code
                                nodeName = appManager().currentSite!!.name
                                jobCode = task!!.jobCode
                                plateNo = task!!.licensePlate
                                hangingNo = task!!.trailerLicensePlate
                                reportPlateNo = numberPlate
                                // An empty trailer input is reported as null rather than as an
                                // empty string.
                                reportHangingNo = if (TextUtils.isEmpty(carRegistration)) null else carRegistration
                                reportPlatePhotoUuid = pathInfoPlate?.uuid
                                reportHangingPhotoUuid = pathInfoCarRegister?.uuid
                            }
                        }

                        val request = ExecuteTaskRequest()
                        val list = viewAdapter.dataList

                        // `forEachIndexed` is inline, so the `return` below leaves the whole
                        // onClick handler. The first invalid row stops submission.
                        list.forEachIndexed { index, sealPhoto ->
                            var msg = ""
                            when (sealPhoto.type) {
                                SealPhotoType.SEAL -> {
                                    // A SEAL row fails if its seal or label is empty, then if the
                                    // seal does not match CONST_SEAL_REGEX, then if no photo was
                                    // uploaded. Only the first failing check produces a message.
                                    if (TextUtils.isEmpty(sealPhoto.seal) || TextUtils.isEmpty(sealPhoto.sealLocation)) {
                                        msg = format(R.string.seal_empty, sealPhoto.sealLocation)
                                    } else if (!Pattern.matches(CONST_SEAL_REGEX, sealPhoto.seal!!)) {
                                        msg = format(R.string.seal_error, sealPhoto.sealLocation)
                                    } else if (sealPhoto.photoInfoVo == null) {
                                        msg = getString(R.string.photo_empty)
                                    }
                                }

                                // For EXCEPTION rows, the seal is cleared unless `isInvalidSeal`
                                // returns true for the row's exception type. This changes the row
                                // itself before it is sent.
                                SealPhotoType.EXCEPTION -> {
                                    list[index].run {
                                        if (!sealPhotoFragment.isInvalidSeal(sealExpType)) {
                                            seal = null
                                        }
                                    }
                                }
                                else -> {}
                            }
                            if (!TextUtils.isEmpty(msg)) {
                                toast(msg)
                                return
                            }

                        }

                        // seal numbers already seen, to reject duplicates
                        val sealNumber = mutableSetOf<String>()
                        list.forEach {
                            it.run {
                                // Rows with a null type are skipped. SEAL rows reaching this point
                                // already passed the non-empty seal check above.
                                val type = type ?: return@forEach
                                when (type) {
                                    SealPhotoType.SEAL -> {
                                        // Example: two SEAL rows both holding "A1" pass the row
                                        // checks, but the second one finds "A1" in the set,
                                        // toasts, and stops submission.
                                        if (sealNumber.contains(seal!!)) {
                                            toast(getString(R.string.tip_seal_repeat))
                                            return
                                        } else sealNumber.add(seal!!)
                                    }
                                    else -> {}
                                }

                            }

                        }

                        // The list is sent as it stands, including EXCEPTION rows and their
                        // possibly cleared seals.
                        request.inOut = task!!.inOut
                        request.jobId = task!!.jobId
                        request.stopSeq = task!!.stopSeq
                        request.vehicleExecuteJobSealInfoList = list
                        request.scanTime = scanTime
                        showLoadingView(R.string.uploading)
                        // The request is wrapped in a one-element list. Only a successful response
                        // closes the screen, while a failure just dismisses the loader.
                        appManager().httpApi.executeVehicleJob(appManager().currentSite!!.uniqueCode, listOf(request), abnormalInfo)
                                .asyncResult()
                                .observe(getFragment(), Observer<BaseResponse<String>> {
                                    dismissLoadingView()
                                    if (it?.success == true) {
                                        finish()
                                    }

                                })
                    }
                }
            }
        })
    }

    /**
     * Resolves a scanned label to a plate number on the server. On success with data, it fills the
     * input and applies the same task comparison as the keyboard listeners, showing the abnormal
     * icon or clearing the stored photo. Success without data toasts. A failed response only
     * dismisses the loader.
     */
    private fun setNumberPlate(type: Int, inputView: InputView, result: String) {
        showLoadingView(R.string.loading_data)
        appManager().httpApi.getPlateByLabel(result).asyncResult().observe(getFragment(), Observer<BaseResponse<String>> {
            dismissLoadingView()
            if (it?.success == true) {
                if (kit().isNonNull(it.data)) {
                    inputView.updateNumber(it.data)
                    if (type == TYPE_NUMBER_PLATE) {
                        if (task!!.licensePlate != it.data) {
                            view.findViewById<ImageView>(R.id.ivAbnormalNumberPlate).visibility = View.VISIBLE
                        } else {
                            pathInfoPlate = null
                            view.findViewById<ImageView>(R.id.ivAbnormalNumberPlate).visibility = View.GONE
                        }
                    } else if (type == TYPE_CAR_REGISTER) {
                        if (task!!.trailerLicensePlate != it.data) {
                            view.findViewById<ImageView>(R.id.ivAbnormalCarRegistration).visibility = View.VISIBLE
                        } else {
                            pathInfoCarRegister = null
                            view.findViewById<ImageView>(R.id.ivAbnormalCarRegistration).visibility = View.GONE
                        }
                    }
                } else {
                    toast(R.string.number_plate_empty)
                }
            }
        })

    }

    /**
     * These constants tell the plate apart from the trailer plate in CarPhotoFragment's `type`, in
     * scan handling and in setNumberPlate.
     */
    companion object {
        const val TYPE_NUMBER_PLATE = 1
        const val TYPE_CAR_REGISTER = 2
    }


}
