/*
 * Shows a vehicle task's seal rows on arrival, lets the user fill in, scan, photograph or flag
 * each new row, and submits only the new rows to the server. initView puts a SealPhotoFragment in
 * a right-hand drawer, loads exception types into it and shows the task's plate numbers. That
 * drawer edits a selected row in place and reports back through a callback. The lazily built
 * viewAdapter owns the row list: the task's existing seals fill the leading positions, and every
 * check against task.seals size relies on that prefix. Submitting validates the new rows, rejects
 * repeated seal numbers, sends one ExecuteTaskRequest and closes the screen on success.
 */
package com.ixvoro.android.vehicle.view.fragment.task

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.Observer
import com.ixvoro.android.kit.view.BestFragment
import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.CONST_SEAL_REGEX
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.common.format
import com.ixvoro.android.vehicle.common.loadImage
import com.ixvoro.android.vehicle.data.ExecuteTaskRequest
import com.ixvoro.android.vehicle.data.task.SealPhoto
import com.ixvoro.android.vehicle.data.task.SealPhotoType
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment
import com.ixvoro.android.vehicle.view.fragment.task.widget.SealPhotoFragment
import com.ixvoro.android.vehicle.view.widget.TextListener
import com.pribenex.lib_zxing.android.CaptureActivity
import kotlinx.android.synthetic.main.arrival_upload_seal_photo.view.*
import kotlinx.android.synthetic.main.item_seal_photo.view.*
import java.util.regex.Pattern

class ArrivalUploadSealPhotoFragment : ViewFragment() {
    /**
     * These two rows are used when the task has no seals. This same list object becomes the
     * adapter's data, so edits and added rows land in it.
     */
    private val items = mutableListOf(SealPhoto(0), SealPhoto(1))
    var task: Task? = null
    /**
     * Assigned in initView before the adapter is attached. The row click handlers in onBindView
     * read it to open the drawer and to check exception types.
     */
    lateinit var sealPhotoFragment: SealPhotoFragment
    /**
     * Captured once, when the fragment object is created, and not at submit time. Every submit
     * from this screen sends this same value.
     */
    val scanTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.arrival_upload_seal_photo)
    }

    override fun initView() {
        super.initView()
        setTitle(R.string.seal_photo)
        // Without a task nothing else is set up: no adapter, drawer fragment, plate numbers or
        // submit listener.
        val task = task ?: return

        val sealPhotoFragment = SealPhotoFragment()
        sealPhotoFragment.task = task
        this.sealPhotoFragment = sealPhotoFragment

        configRecyclerView(getView().recyclerView)
        getView().recyclerView.adapter = viewAdapter
        // Existing seals come first and are read-only (see onBindView). New rows are appended after
        // them. The two default rows are used when task.seals is null or empty.
        viewAdapter.dataList = task.seals?.takeIf { it.isNotEmpty() }?.map {
            SealPhoto().apply {
                seal = it
            }
        }?.toMutableList() ?: items
        kit().view().hideSoftKeybord(activity)
        //锁定右侧菜单栏
        getView().drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        //获取当前站点名称
        getView().tvLocationInfo.text = appManager().currentSite!!.name
        // Runs after the adapter is attached, so a missing current site fails here.
        getView().tvRoute.text = format(R.string.text_route, task.routeName)

        showLoadingView(R.string.loading_data)
        // Only a SealPhoto result refreshes the rows and closes the drawer, and other result types
        // are ignored. The drawer has already changed the item, so a refresh is enough.
        sealPhotoFragment.setFragmentResult(object : BestFragment.ViewCallback<Any> {
            override fun onViewCallback(result: Any) {
                if (result is SealPhoto) {
                    viewAdapter.notifyDataSetChanged()
                    getView().drawerLayout.closeDrawer(getView().rlRight)
                }
            }
        })

        // commitAllowingStateLoss lets the transaction go through even after the host's state has
        // been saved.
        childFragmentManager.beginTransaction()
            .replace(com.ixvoro.android.sunxingzhe.R.id.sealPhoto, sealPhotoFragment)
            .commitAllowingStateLoss()

        // This request ends the loading view shown above, whether or not it succeeds. On failure
        // the drawer's exception-type list stays as it was.
        appManager().httpApi.getVehicleSealExpTypeList().asyncResult().observe(getFragment(), Observer {
            dismissLoadingView()
            if (it != null && it.success) {
                sealPhotoFragment.expTypeList.addAll(it.dataList ?: emptyList())
            }
        })


        // The plate fields only show values. The marker icons flag a mismatch.
        getView().numberPlate.isEnabled = false
        getView().carRegistration.isEnabled = false
        //车牌号
        if (TextUtils.isEmpty(task.actualPlateNo) || task.licensePlate == task.actualPlateNo) {
            // Shows the planned plate when no actual plate was recorded or the two match.
            getView().numberPlate.updateNumber(task.licensePlate)
        } else {
            // Here the plates differ. For example, a planned plate and a different actual plate
            // show the actual one with the marker visible.
            getView().ivAbnormalNumberPlate.visibility = View.VISIBLE
            getView().numberPlate.updateNumber(task.actualPlateNo)
        }
        //挂牌号
        if (TextUtils.isEmpty(task.actualHangingNo) || task.trailerLicensePlate == task.actualHangingNo) {
            // The trailer plate follows the same rule as the vehicle plate above.
            getView().carRegistration.updateNumber(task.trailerLicensePlate)
        } else {
            getView().ivAbnormalCarRegistration.visibility = View.VISIBLE
            getView().carRegistration.updateNumber(task.actualHangingNo)
        }
        setOnClickListener(listOf(getView().btnSubmit), object : View.OnClickListener {
            override fun onClick(view: View) {
                if (view == getView().btnSubmit) {
                    // The request is filled only after every new row passes the checks below.
                    val request = ExecuteTaskRequest()
                    // subList is a live view of the adapter list, so the EXCEPTION check below also
                    // clears seals on the adapter's own items. Rows before task.seals.size are
                    // existing seals and are never submitted; with no seals, every row is
                    // submitted.
                    val dataList = viewAdapter.dataList.subList(task.seals?.size
                            ?: 0, viewAdapter.dataList.size)

                    // Empty when there are no rows beyond the existing seals. For example, 3 seals
                    // and 3 rows give an empty sublist.
                    if (dataList.isEmpty()) {
                        toast(this@ArrivalUploadSealPhotoFragment.getString(R.string.tip_data_no_changed_error))
                        return
                    }

                    // A SEAL row needs a seal and a location, a seal matching CONST_SEAL_REGEX,
                    // and then a photo, checked in that order. An EXCEPTION row never sets an
                    // error here.
                    dataList.forEachIndexed { index, sealPhoto ->
                        var errorMessage = ""
                        when (sealPhoto.type) {
                            SealPhotoType.SEAL -> {
                                if (TextUtils.isEmpty(sealPhoto.seal) || TextUtils.isEmpty(sealPhoto.sealLocation)) {
                                    // The location comes from onBindView, so the message names the
                                    // row. Location is empty only if the row was never bound.
                                    errorMessage = format(R.string.seal_empty, sealPhoto.sealLocation)
                                } else {
                                    if (!Pattern.matches(CONST_SEAL_REGEX, sealPhoto.seal!!)) {
                                        errorMessage = format(R.string.seal_error, sealPhoto.sealLocation)
                                    } else if (sealPhoto.photoInfoVo == null) {
                                        errorMessage = getString(R.string.photo_empty)
                                    }
                                }
                            }
                            SealPhotoType.EXCEPTION -> {
                                // An exception row keeps its seal only when isInvalidSeal returns
                                // true for its sealExpType. Otherwise the seal is sent as null.
                                if (!sealPhotoFragment.isInvalidSeal(dataList[index].sealExpType)) {
                                    dataList[index].seal = null
                                }
                            }
                            else -> {
                            }
                        }
                        if (!TextUtils.isEmpty(errorMessage)) {
                            toast(errorMessage)
                            // The first failing row ends the whole submit, but rows before it may
                            // already have had their seal cleared by the EXCEPTION check.
                            return
                        }
                    }

                    // Counts seal numbers over the whole adapter list, not just the new rows. A
                    // repeat of any earlier SEAL row, read-only rows included, stops the submit.
                    val map = HashMap<String, Int>()
                    viewAdapter.dataList.forEach {
                        if (it.type != SealPhotoType.SEAL) {
                            return@forEach
                        }

                        // For a new SEAL row the validation above has already ensured the seal is
                        // non-empty.
                        val count = map[it.seal!!]
                        // The first sighting stores 1. A later row with the same seal finds 1,
                        // shows the tip and returns without sending.
                        if (count == null) {
                            map[it.seal!!] = 1
                        } else if (count == 1) {
                            toast(getString(R.string.tip_seal_repeat))
                            return
                        }
                    }

                    request.inOut = task.inOut
                    request.jobId = task.jobId
                    request.stopSeq = task.stopSeq
                    // Only the new rows are sent, with any seals cleared by the exception check.
                    request.vehicleExecuteJobSealInfoList = dataList
                    //时间戳
                    request.scanTime = scanTime
                    showLoadingView(R.string.uploading)
                    // The site code is read again at submit time. On success the screen closes. On
                    // failure the loading view is dismissed and the user stays on the screen.
                    appManager().httpApi
                            .executeVehicleJob(appManager().currentSite!!.uniqueCode, listOf(request))
                            .asyncResult()
                            .observe(getFragment(), Observer {
                                dismissLoadingView()
                                if (it != null && it.success) {
                                    finish()
                                }
                            })
                }
            }
        })
    }

    /**
     * Built lazily on first access in initView. Each bind sets row visibility by comparing
     * position with the count of existing seals.
     */
    val viewAdapter: RecyclerViewAdapter<SealPhoto> by lazy { object : RecyclerViewAdapter<SealPhoto>(R.layout.item_seal_photo) {
        override fun onBindView(viewHolder: RecyclerViewAdapter.ViewHolder, position: Int) {
            // Keeps this holder from being reused for another row, so the listeners made with this
            // position stay with that row.
            viewHolder.setIsRecyclable(false)
            val item = getItem(position)
            viewHolder.itemView.apply {
                // Only the last row shows the add icon. For example, with 3 rows it is position 2.
                ivAdd.visibility = if (position == viewAdapter.dataList.size - 1) View.VISIBLE else View.GONE
                // The remove icon needs the last row to be new and not row 0. With no seals and 2
                // rows, position 1 shows it. With 2 seals and 2 rows, no row does.
                ivRemove.visibility = if (position >= (task!!.seals?.size ?: 0) && position == viewAdapter.dataList.size - 1 && position != 0) View.VISIBLE else View.GONE
                ivAbnormal.visibility = if (position >= (task!!.seals?.size ?: 0)) View.VISIBLE else View.GONE
                ivPhoto.visibility = if (position >= (task!!.seals?.size ?: 0)) View.VISIBLE else View.GONE
                // Only new SEAL rows accept typing. Existing rows and exception rows stay
                // read-only.
                etNumber.isEnabled = position >= (task!!.seals?.size ?: 0) && item.type == SealPhotoType.SEAL
                ivScan.visibility = if (position >= (task!!.seals?.size ?: 0)) View.VISIBLE else View.GONE
                tvPhotoInfo.visibility = if (position >= (task!!.seals?.size ?: 0)) View.VISIBLE else View.GONE
                // Rewritten on every bind, so it follows the row's current position. Position 0
                // gets the first label, and position 2 gets "车门2".
                item.sealLocation = if (position == 0) "车尾" else "车门" + position
                // Every bind adds another listener. The SEAL check stops the "已上报异常" text set
                // below from being written into an exception row's seal.
                etNumber.addTextChangedListener(object : TextListener() {
                    override fun onTextChanged(text: CharSequence) {
                        val seal = getItem(position)
                        if (seal.type == SealPhotoType.SEAL) {
                            seal.seal = text.toString().trim()
                        }
                    }
                })
                // This branch runs after the generic visibility lines, so an exception row hides
                // the scan icon even when it is new.
                when (item.type) {
                    SealPhotoType.EXCEPTION -> {
                        ivScan.visibility = View.GONE
                        ivAbnormal.setImageResource(R.drawable.clear_abnormal)
                        ivPhoto.loadImage(item.photoInfoVo?.path)
                        etNumber.setText("已上报异常")
                        etNumber.setTextColor(Color.RED)
                    }
                    SealPhotoType.SEAL -> {
                        ivScan.visibility = if (position >= (task!!.seals?.size ?: 0)) View.VISIBLE else View.GONE
                        ivAbnormal.setImageResource(R.drawable.add_abnormal)
                        ivPhoto.loadImage(item.photoInfoVo?.path)
                        // This setText fires the listener, which writes the trimmed text back into
                        // item.seal.
                        etNumber.setText(item.seal)
                        etNumber.setTextColor(getColor(R.color.font_normal))
                    }
                    else -> {
                    }
                }
                tvNumberInfo.text = item.sealLocation

                // One handler serves all five icons and dispatches on the clicked view.
                setOnClickListener(listOf(ivAbnormal, ivScan, ivPhoto, ivAdd, ivRemove), object : View.OnClickListener {
                    override fun onClick(view: View) {
                        when (view) {
                            ivAbnormal -> {
                                when (item.type) {
                                    SealPhotoType.EXCEPTION -> {
                                        newDialogBuilder()
                                                .setMessage(R.string.tip_remove_exp_type)
                                                .setPositiveButton(R.string.text_confirm, object : DialogInterface.OnClickListener {
                                                    override fun onClick(dialog: DialogInterface, which: Int) {
                                                        // Replacing the row with a fresh SealPhoto drops its
                                                        // exception type, photo and seal. The row returns to
                                                        // a plain seal row.
                                                        viewAdapter.dataList[position] = SealPhoto(position)
                                                        viewAdapter.notifyDataSetChanged()
                                                    }
                                                })
                                                .setNegativeButton(R.string.text_cancel, null)
                                                .show()
                                    }
                                    SealPhotoType.SEAL -> {
                                        // The drawer edits this item in place. The result callback
                                        // set in initView refreshes the list when it reports back.
                                        sealPhotoFragment.item = getItem(position)
                                        // Opens the drawer on the same object held in the list, so
                                        // the drawer's edits show up after the refresh.
                                        getView().drawerLayout.openDrawer(getView().rlRight)
                                    }
                                    else -> {}
                                }
                            }
                            ivScan -> {
                                // The scanner opens only after camera permission is granted. A
                                // denial does nothing.
                                cameraPermission(object : BestFragment.ViewCallback<Boolean> {
                                    override fun onViewCallback(success: Boolean) {
                                        if (success) {
                                            CaptureActivity().setFragmentResult(object : BestFragment.ViewCallback<Any> {
                                                override fun onViewCallback(result: Any) {
                                                    if (result is String) {
                                                        // Setting the text triggers the etNumber listener,
                                                        // which copies the scanned value into item.seal.
                                                        viewHolder.itemView.etNumber.setText(result)
                                                    }
                                                }
                                            }).show(activity)
                                        }
                                    }
                                })
                            }
                            ivPhoto -> {
                                // The picked image is uploaded with this row's location label as
                                // watermark text, together with the task.
                                ImagePickFragment().setPictureCallback(object : BestFragment.ViewCallback<String> {
                                    override fun onViewCallback(path: String) {
                                        showLoadingView(R.string.uploading)
                                        appManager().httpApi
                                                .uploadFileWithWaterMark(path, viewHolder.itemView.tvNumberInfo.text.toString(), task!!)
                                                .asyncResult()
                                                .observe(getFragment(), androidx.lifecycle.Observer {
                                                    dismissLoadingView()
                                                    if (it != null && it.success) {
                                                        if (it.data != null) {
                                                            // The server's photo data is stored first. Its path
                                                            // is then replaced with the local path, so the
                                                            // thumbnail loads from the device.
                                                            viewAdapter.getItem(position).photoInfoVo = it.data
                                                            viewAdapter.getItem(position).photoInfoVo?.path = path
                                                            viewAdapter.notifyDataSetChanged()
                                                        } else {
                                                            // A successful response without data counts as a
                                                            // failed upload. An unsuccessful response only
                                                            // dismisses the loading view.
                                                            toast(R.string.upload_failed)
                                                        }
                                                    }
                                                })
                                    }
                                }).showAsDialog(activity)
                            }
                            ivAdd -> {
                                // The new row goes at the end and becomes the only row that shows
                                // the add icon after the refresh.
                                viewAdapter.dataList.add(SealPhoto(viewAdapter.dataList.size + 1))
                                viewAdapter.notifyDataSetChanged()
                            }
                            ivRemove -> {
                                // Removing a row needs confirmation. The position is the one
                                // captured when this row was bound.
                                newDialogBuilder()
                                        .setMessage(R.string.tip_remove_seal_photo)
                                        .setPositiveButton(R.string.text_confirm, object : DialogInterface.OnClickListener {
                                            override fun onClick(dialog: DialogInterface, which: Int) {
                                                // Repeats the row-0 rule of ivRemove in case the dialog
                                                // outlives a list change.
                                                if (position != 0) {
                                                    viewAdapter.dataList.removeAt(position)
                                                    viewAdapter.notifyDataSetChanged()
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
    } }
}
