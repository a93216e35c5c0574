/*
 * Shows a departure task's seal rows and lets the user add new seals, each with a number, a
 * scanned or typed seal code and an uploaded photo, then submits only the new rows. Rows for seals
 * already on the task are read-only, and rows appended after them are editable. Typing a seal that
 * matches CONST_SEAL_REGEX triggers a lookup whose reply fills two per-row tip fields, which
 * refresh copies into the row's views. The task must be assigned before initView runs, since
 * nearly every step dereferences it with !!. Submitting validates the new rows, rejects repeated
 * seal numbers and sends one ExecuteTaskRequest, finishing the screen on success.
 */
package com.ixvoro.android.vehicle.view.fragment.task

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter
import com.ixvoro.android.kit.view.widget.RecyclerView
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.CONST_SEAL_REGEX
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.common.format
import com.ixvoro.android.vehicle.common.loadImage
import com.ixvoro.android.vehicle.data.BaseResponse
import com.ixvoro.android.vehicle.data.ExecuteTaskRequest
import com.ixvoro.android.vehicle.data.task.Image
import com.ixvoro.android.vehicle.data.task.SealPhoto
import com.ixvoro.android.vehicle.data.task.SealPhotoType
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment
import com.ixvoro.android.vehicle.view.widget.TextListener
import com.pribenex.lib_zxing.android.CaptureActivity
import java.util.regex.Pattern

class DepartureUploadSealPhotoFragment : ViewFragment() {

    /**
     * Must be set by the caller before the view is initialised; if it is still null, initView only
     * sets the title and leaves the list unbound.
     */
    var task: Task? = null
    /**
     * Captured once when the fragment object is created and sent unchanged as the request's
     * scanTime, so it records when the screen was opened, not when it was submitted.
     */
    private val scanTime = System.currentTimeMillis()

    /**
     * Binds each SealPhoto row, keeping per-row state (seal, photo, tip texts) in the item itself
     * so it survives view recycling.
     */
    private val viewAdapter = object : RecyclerViewAdapter<SealPhoto>(R.layout.item_seal_photo) {
        override fun onBindView(viewHolder: ViewHolder, position: Int) {
            val itemView = viewHolder.itemView
            itemView.findViewById<ImageView>(R.id.ivAbnormal).visibility = View.GONE
            // Index of the last seal already attached to the task
            val end = if (!task!!.seals.isNullOrEmpty()) task!!.seals!!.size - 1 else 0
            // Rows past the existing seals are editable. For example, with 3 existing seals end is
            // 2, so rows 0–2 are read-only and a fourth row added later becomes editable.
            if (position > end) {
                itemView.findViewById<ImageView>(R.id.ivAdd).visibility =
                    if (position == dataList.size - 1) View.VISIBLE else View.GONE
                itemView.findViewById<ImageView>(R.id.ivRemove).visibility =
                    if (position == dataList.size - 1) View.VISIBLE else View.GONE
                itemView.findViewById<ImageView>(R.id.ivPhoto).visibility = View.VISIBLE
                itemView.findViewById<EditText>(R.id.etNumber).isEnabled = true
                itemView.findViewById<ImageView>(R.id.ivScan).visibility = View.VISIBLE
                itemView.findViewById<TextView>(R.id.tvPhotoInfo).visibility = View.VISIBLE
            } else {
                // On a read-only row, add shows only when that row is both the last existing seal
                // and the last row, so new rows can be started from the end of the existing ones.
                itemView.findViewById<ImageView>(R.id.ivAdd).visibility =
                    if (position == end && position == dataList.size - 1) View.VISIBLE else View.GONE
                itemView.findViewById<ImageView>(R.id.ivRemove).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivPhoto).visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.ivScan).visibility = View.GONE
                itemView.findViewById<TextView>(R.id.tvPhotoInfo).visibility = View.GONE
                itemView.findViewById<EditText>(R.id.etNumber).isEnabled = false
            }

            val item = getItem(position)
            // Row 0 gets a fixed location label and every later row gets the door label with its
            // index, e.g. row 2 becomes 车门2. This label also becomes the photo watermark title and
            // appears in validation messages.
            item.sealLocation = if (position == 0) "车尾" else "车门$position"
            refresh(itemView, item)
            // Recycled views still carry the watcher from their previous item. Removing it first
            // keeps the setText below from writing this row's text into another item's seal.
            if (itemView.findViewById<EditText>(R.id.etNumber).tag is TextWatcher) {
                itemView.findViewById<EditText>(R.id.etNumber).removeTextChangedListener(
                    itemView.findViewById<EditText>(R.id.etNumber).tag as TextWatcher
                )
            }
            // Text is set before the new watcher is attached, so rebinding does not fire a lookup.
            itemView.findViewById<EditText>(R.id.etNumber).setText(item.seal)
            val textWatcher = object : TextListener() {
                override fun onTextChanged(seal: CharSequence) {
                    val sealNumber = seal.toString().trim()
                    // Unchanged text is ignored, which also stops a rebind or repeated event from
                    // sending the same lookup twice.
                    if (item.seal == sealNumber) {
                        return
                    }
                    item.seal = sealNumber
                    if (Pattern.matches(CONST_SEAL_REGEX, sealNumber)) {
                        // The lookup is observed on the fragment's lifecycle, and its reply
                        // updates only this item's tip fields.
                        appManager().httpApi.querySealRelativeInfo(task!!.jobCode, sealNumber, appManager().currentSite!!.code)
                            .asyncHttp().observe(this@DepartureUploadSealPhotoFragment, Observer { api ->
                                // A reply for a seal the row no longer holds is dropped.
                                if (item.seal != sealNumber) {
                                    return@Observer
                                }
                                // A missing, unsuccessful or empty reply clears both tips; refresh
                                // runs only if a tip was showing.
                                if (api.result == null || !api.result!!.success ||
                                    !kit().isNonNull(api.result?.data) ||
                                    !Pattern.matches(CONST_SEAL_REGEX, sealNumber)) {
                                    if (item.tvTipLessNumber != null || item.tvTipNextStation != null) {
                                        item.tvTipLessNumber = null
                                        item.tvTipNextStation = null
                                        refresh(itemView, item)
                                    }
                                    return@Observer
                                }
                                val data = api.result?.data
                                val dtos = data?.wrongNextStopDetailInfoDTOS
                                // Station names are joined with full-width commas and end with a
                                // full-width period. For example, DTOs named A and B give the
                                // tip_next_station text followed by "A，B。".
                                if (data?.nextStopSwitch == true && kit().isNonEmpty(dtos)) {
                                    var nextStation = getString(R.string.tip_next_station)
                                    dtos!!.forEachIndexed { index, dto ->
                                        nextStation += if (index < dtos.size - 1) {
                                            "${dto.nextStopStationName}，"
                                        } else {
                                            "${dto.nextStopStationName}。"
                                        }
                                    }
                                    item.tvTipNextStation = nextStation
                                    refresh(itemView, item)
                                } else if (item.tvTipNextStation != null) {
                                    item.tvTipNextStation = null
                                    refresh(itemView, item)
                                }
                                val totalNumber = data?.totalRelativePackageNumber
                                val threshold = data?.packageNumberThreshold
                                // Missing counts are treated as 0. For example, a total of 3
                                // against a threshold of 5 shows the tip with 5, while a total of
                                // 5 hides it.
                                if (data?.lessThanNormalTotalNumberSwitch == true && (totalNumber ?: 0) < (threshold ?: 0)) {
                                    item.tvTipLessNumber = format(R.string.tip_less_number, data.packageNumberThreshold)
                                    refresh(itemView, item)
                                } else if (item.tvTipLessNumber != null) {
                                    item.tvTipLessNumber = null
                                    refresh(itemView, item)
                                }
                            })
                    } else {
                        if (item.tvTipLessNumber != null || item.tvTipNextStation != null) {
                            item.tvTipLessNumber = null
                            item.tvTipNextStation = null
                            refresh(itemView, item)
                        }
                    }
                }
            }
            // For existing rows photoInfoVo is null, so there is no path to show.
            itemView.findViewById<ImageView>(R.id.ivPhoto)
                .loadImage(item.photoInfoVo?.path)
            itemView.findViewById<TextView>(R.id.tvNumberInfo).text = item.sealLocation
            setOnClickListener(listOf<ImageView>(
                itemView.findViewById(R.id.ivAbnormal),
                itemView.findViewById(R.id.ivScan),
                itemView.findViewById(R.id.ivPhoto),
                itemView.findViewById(R.id.ivAdd),
                itemView.findViewById(R.id.ivRemove)
            ), View.OnClickListener {
                when (it) {
                    // Scanning needs the camera permission first. A String result is written into
                    // the number field, which fires the watcher and its lookup exactly as typing
                    // would.
                    itemView.findViewById<ImageView>(R.id.ivScan) -> {
                        cameraPermission { granted ->
                            if (granted) {
                                CaptureActivity()
                                    .setFragmentResult { data ->
                                        if (data is String) {
                                            itemView.findViewById<EditText>(R.id.etNumber).setText(data)
                                        }
                                    }
                                    .show(activity)
                            }
                        }
                    }
                    itemView.findViewById<ImageView>(R.id.ivPhoto) -> {
                        // The picked file is uploaded with the row's location label as the
                        // watermark title. The loading view is dismissed on every reply, but only
                        // a successful reply with no data shows the failure toast.
                        ImagePickFragment()
                            .setPictureCallback { path ->
                                showLoadingView(R.string.uploading)
                                val waterMarkTitleOption = itemView.findViewById<TextView>(R.id.tvNumberInfo).text.toString()
                                appManager().httpApi.uploadFileWithWaterMark(path, waterMarkTitleOption, task!!)
                                    .asyncResult().observe(fragment, Observer<BaseResponse<Image>?> { response ->
                                        dismissLoadingView()
                                        if (response == null || !response.success) {
                                            return@Observer
                                        }
                                        if (response.data != null) {
                                            // The returned image is kept with its path replaced by
                                            // the local file path, and rebinding the row then
                                            // shows that local image.
                                            getItem(position).photoInfoVo = response.data
                                            getItem(position).photoInfoVo?.path = path
                                            notifyItemChanged(position)
                                        } else {
                                            toast(R.string.upload_failed)
                                        }
                                    })
                            }
                            .showAsDialog(activity)
                    }
                    itemView.findViewById<ImageView>(R.id.ivAdd) -> {
                        // The new row is built with one more than the current row count. Rebinding
                        // all rows moves the add and remove buttons to the new last row.
                        dataList.add(SealPhoto(dataList.size + 1))
                        notifyDataSetChanged()
                    }
                    itemView.findViewById<ImageView>(R.id.ivRemove) -> {
                        newDialogBuilder()
                            .setMessage(R.string.tip_remove_seal_photo)
                            .setPositiveButton(R.string.text_confirm, DialogInterface.OnClickListener { _, _ ->
                                if (position != 0) {
                                    // The confirmed removal uses the position captured when the
                                    // row was bound, and row 0 is never removed.
                                    dataList.removeAt(position)
                                    notifyDataSetChanged()
                                }
                            })
                            .setNegativeButton(R.string.text_cancel, null)
                            .show()
                    }
                }
            })
            // The watcher is stored in the tag so the next bind of this view can detach it.
            itemView.findViewById<EditText>(R.id.etNumber).addTextChangedListener(textWatcher)
            itemView.findViewById<EditText>(R.id.etNumber).tag = textWatcher
        }

        // Each tip view shows its text when the item field is non-null and is hidden when it is
        // null.
        fun refresh(view: View, photo: SealPhoto) {
            view.findViewById<TextView>(R.id.tvTipLessNumber).text = photo.tvTipLessNumber
            view.findViewById<TextView>(R.id.tvTipNextStation).text = photo.tvTipNextStation
            view.findViewById<TextView>(R.id.tvTipLessNumber).visibility =
                if (photo.tvTipLessNumber != null) View.VISIBLE else View.GONE
            view.findViewById<TextView>(R.id.tvTipNextStation).visibility =
                if (photo.tvTipNextStation != null) View.VISIBLE else View.GONE
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.departure_upload_seal_photo)
    }

    /**
     * Binds the header from the task and current site, fills the list with one read-only row per
     * existing seal and wires the submit button.
     */
    override fun initView() {
        super.initView()
        setTitle(R.string.seal_photo)
        if (task == null) {
            return
        }
        configRecyclerView(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = viewAdapter
        // Each existing seal string becomes a SealPhoto carrying only that seal, so these rows
        // have no photo or location until bound.
        viewAdapter.dataList = task!!.seals?.map { SealPhoto().apply { seal = it } }
        requireView().findViewById<TextView>(R.id.tvLocationInfo).text = appManager().currentSite!!.name
        // A null or empty route name is shown as an empty string in the formatted text, and a
        // missing trailer plate below is handled the same way.
        requireView().findViewById<TextView>(R.id.tvRoute).text = format(R.string.text_route, if (task!!.routeName.isNullOrEmpty()) {
            ""
        } else {
            task!!.routeName
        })
        requireView().findViewById<TextView>(R.id.tvNumberPlate).text = format(R.string.text_car_number_plate, task!!.licensePlate)
        requireView().findViewById<TextView>(R.id.tvCarRegistration).text = format(R.string.text_car_registration, task!!.trailerLicensePlate ?: "")
        setOnClickListener(listOf<Button>(requireView().findViewById(R.id.btnSubmit)), View.OnClickListener {
            when (it) {
                requireView().findViewById<Button>(R.id.btnSubmit) -> {
                    val request = ExecuteTaskRequest()
                    var tip = ""
                    // Only the rows added after the task's existing seals are submitted
                    val dataList = viewAdapter.dataList.subList(task!!.seals?.size ?: 0, viewAdapter.dataList.size)
                    // For example, with 2 existing seals and 4 rows, rows 2 and 3 are submitted;
                    // if no row was added, the list is empty and nothing is sent.
                    if (dataList.isNullOrEmpty()) {
                        toast(getString(R.string.tip_data_no_changed_error))
                        return@OnClickListener
                    }
                    for (photo in dataList) {
                        // The first new row that fails stops submission with one toast. Checks run
                        // in order: missing seal or location, seal not matching CONST_SEAL_REGEX,
                        // then missing photo.
                        tip = if (TextUtils.isEmpty(photo.seal) || TextUtils.isEmpty(photo.sealLocation)) {
                            format(R.string.seal_empty, photo.sealLocation)
                        } else if (!Pattern.matches(CONST_SEAL_REGEX, photo.seal!!)) {
                            format(R.string.seal_error, photo.sealLocation)
                        } else if (photo.photoInfoVo == null) {
                            getString(R.string.photo_empty)
                        } else {
                            ""
                        }
                        if (!TextUtils.isEmpty(tip)) {
                            toast(tip)
                            return@OnClickListener
                        }
                    }
                    // Each seal number may be used only once
                    val sealMap = HashMap<String, Int>()
                    // The repeat check scans every row, existing ones included, but counts only
                    // rows whose type is SEAL; rows with a null type are skipped. The second
                    // occurrence of a number stops submission.
                    for (photo in viewAdapter.dataList) {
                        if ((photo.type ?: continue) != SealPhotoType.SEAL) {
                            continue
                        }
                        if (sealMap[photo.seal!!] == null) {
                            sealMap[photo.seal!!] = 1
                        } else if (sealMap[photo.seal!!] == 1) {
                            toast(getString(R.string.tip_seal_repeat))
                            return@OnClickListener
                        }
                    }
                    // The request carries the task identifiers and only the new rows as its seal
                    // list.
                    request.apply {
                        inOut = task!!.inOut
                        jobId = task!!.jobId
                        stopSeq = task!!.stopSeq
                        vehicleExecuteJobSealInfoList = dataList
                        scanTime = this@DepartureUploadSealPhotoFragment.scanTime
                    }
                    showLoadingView(R.string.uploading)
                    // The request is sent for the current site's uniqueCode. On failure the
                    // loading view is dismissed and the screen stays open; on success it closes.
                    appManager().httpApi.executeVehicleJob(appManager().currentSite!!.uniqueCode, listOf(request))
                        .asyncResult().observe(getFragment(), Observer<BaseResponse<String>?> { response ->
                            dismissLoadingView()
                            if (response == null || !response.success) {
                                return@Observer
                            }
                            finish()
                        })
                }
            }
        })
    }
}
