/*
 * Collects seal numbers and seal photos for a vehicle task at departure, then submits them as one
 * task execution request. Each list row is backed by a SealPhoto, and the list starts with two
 * rows. Typing or scanning a seal number that matches CONST_SEAL_REGEX queries the server for
 * related info, and the reply can add warning tips to that row. Picking a photo uploads it with a
 * watermark and stores the returned image on the row. The submit button checks every row and
 * rejects repeated seals before posting the request; `task` must be assigned before the view is
 * initialised, or nothing is bound.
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
import com.ixvoro.android.kit.view.BestFragment
import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter
import com.ixvoro.android.kit.view.widget.RecyclerView
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.HttpApi
import com.ixvoro.android.vehicle.common.CONST_SEAL_REGEX
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.common.format
import com.ixvoro.android.vehicle.common.loadImage
import com.ixvoro.android.vehicle.data.BaseResponse
import com.ixvoro.android.vehicle.data.ExecuteTaskRequest
import com.ixvoro.android.vehicle.data.task.Image
import com.ixvoro.android.vehicle.data.task.SealPhoto
import com.ixvoro.android.vehicle.data.task.SealPhotoType
import com.ixvoro.android.vehicle.data.task.SealRelativeInfo
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.image.ImagePickFragment
import com.ixvoro.android.vehicle.view.widget.TextListener
import com.pribenex.lib_zxing.android.CaptureActivity
import java.util.regex.Pattern

/**
 * Rows live in the adapter's data list and are edited in place by the row views, so the submit
 * handler reads user input straight from that list.
 */
class DepartureSealPhotoFragment : ViewFragment() {

    // 传递过来的任务信息
    var task: Task? = null

    // 扫描时间
    val scanTime = System.currentTimeMillis()

    // 封车项信息
    private val items: MutableList<SealPhoto> = mutableListOf(SealPhoto(0), SealPhoto(1))

    // 适配器
    val viewAdapter = object : RecyclerViewAdapter<SealPhoto>(R.layout.item_seal_photo) {

        // 封签刷新
        fun refresh(v: View, photo: SealPhoto) {
            // Copies both tip texts from the item into the row and hides each tip label whose text
            // is null; every change to a row's tips is followed by this call so the view tracks
            // the item.
            v.findViewById<TextView>(R.id.tvTipLessNumber).text = photo.tvTipLessNumber
            v.findViewById<TextView>(R.id.tvTipNextStation).text = photo.tvTipNextStation
            v.findViewById<TextView>(R.id.tvTipLessNumber).visibility =
                if (photo.tvTipLessNumber == null) View.GONE else View.VISIBLE
            v.findViewById<TextView>(R.id.tvTipNextStation).visibility =
                if (photo.tvTipNextStation == null) View.GONE else View.VISIBLE
        }

        // Runs on every bind, including after notifyDataSetChanged, so all per-row state is
        // rebuilt here: icons, location label, the seal text watcher and the click handlers.
        override fun onBindView(viewHolder: ViewHolder, position: Int) {
            val view = viewHolder.itemView
            // 隐藏异常入口
            view.findViewById<ImageView>(R.id.ivAbnormal).visibility = View.GONE

            // Only the last row shows the add and remove icons, and a lone row shows add only.
            // With three rows, row 2 gets both icons and rows 0 and 1 get neither.
            if (position == dataList.size - 1) {
                view.findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
                view.findViewById<ImageView>(R.id.ivRemove).visibility = View.VISIBLE
                if (position == 0) {
                    view.findViewById<ImageView>(R.id.ivAdd).visibility = View.VISIBLE
                    view.findViewById<ImageView>(R.id.ivRemove).visibility = View.GONE
                }
            } else {
                view.findViewById<ImageView>(R.id.ivAdd).visibility = View.GONE
                view.findViewById<ImageView>(R.id.ivRemove).visibility = View.GONE
            }
            // The location label comes from the position at each bind: position 0 gives "车尾" and
            // position 2 gives "车门2". After a row is removed, the rows below it are relabelled on
            // the next bind.
            getItem(position).sealLocation = if (position == 0) "车尾" else "车门$position"
            val item = getItem(position)
            refresh(view, item)

            // 资源复用，移除对应的 TextWatcher
            if (view.findViewById<EditText>(R.id.etNumber).tag is TextWatcher) {
                // Row views are recycled, and the tag holds the watcher added at the last bind;
                // removing it stops that watcher from writing into the item that row showed
                // before.
                view.findViewById<EditText>(R.id.etNumber).removeTextChangedListener(view.findViewById<EditText>(R.id.etNumber).tag as TextWatcher)
            }
            // The stored seal is set before the new watcher is attached, so restoring the text
            // does not start a query.
            view.findViewById<EditText>(R.id.etNumber).setText(item.seal)
            // 添加对应的 TextWatcher
            val textWatcher = object : TextListener() {
                override fun onTextChanged(seal: CharSequence) {
                    // Trimmed text is stored and checked, so surrounding spaces never reach the
                    // regex or the server.
                    val sealNumber = seal.toString().trim()

                    // 相同的内容不作处理
                    if (item.seal == sealNumber) {
                        return
                    }

                    // 赋值
                    item.seal = sealNumber

                    // 输入了合理的封签号，进行匹配
                    if (Pattern.matches(CONST_SEAL_REGEX, sealNumber)) {
                        // Queries with the task's job code, the seal and the current site code;
                        // both `task` and `currentSite` are asserted non-null here, and the reply
                        // is observed for the fragment's lifetime.
                        appManager().httpApi.querySealRelativeInfo(
                            task!!.jobCode,
                            sealNumber,
                            appManager().currentSite!!.code
                        ).asyncHttp().observe(this@DepartureSealPhotoFragment,
                            object : Observer<HttpApi<BaseResponse<SealRelativeInfo>>> {
                                override fun onChanged(httpApi: HttpApi<BaseResponse<SealRelativeInfo>>) {
                                    // A reply for a seal the row no longer holds is dropped.
                                    if (item.seal != sealNumber) {
                                        return
                                    }

                                    // The do/while(false) acts as a breakable block: every break
                                    // falls through to the tip clearing below it, and the handled
                                    // path returns before reaching it.
                                    do {
                                        // A missing result, a result whose success is not true, or
                                        // empty data is treated like an error, and any tips on the
                                        // row are cleared.
                                        if (httpApi.result == null || httpApi.result?.success != true || !kit().isNonNull(httpApi.result?.data)) {
                                            break
                                        }

                                        // 只有是正确的的封签号才进行提示
                                        if (!Pattern.matches(CONST_SEAL_REGEX, sealNumber)) {
                                            break
                                        }
                                        // 始发检查下个站信息
                                        if (httpApi.result?.data?.nextStopSwitch == true &&
                                            kit().isNonEmpty(httpApi.result?.data?.wrongNextStopDetailInfoDTOS)
                                        ) {
                                            // Starts from the tip text and appends each wrong next
                                            // stop name, using "，" after each name except the
                                            // last, which gets "。". Stops A and B give tip +
                                            // "A，B。".
                                            var tvTipNextStation =
                                                getString(R.string.tip_next_station)
                                            httpApi.result?.data?.wrongNextStopDetailInfoDTOS?.forEachIndexed { index, info ->
                                                tvTipNextStation =
                                                    if (index < httpApi.result?.data?.wrongNextStopDetailInfoDTOS?.size!! - 1) {
                                                        tvTipNextStation + "${info.nextStopStationName}，"
                                                    } else {
                                                        tvTipNextStation + "${info.nextStopStationName}。"
                                                    }
                                            }
                                            item.tvTipNextStation = tvTipNextStation
                                            refresh(view, item)
                                        } else {
                                            // 符合当前情况，不作提示
                                            if (item.tvTipNextStation != null) {
                                                item.tvTipNextStation = null
                                                refresh(view, item)
                                            }
                                        }

                                        // 判断小于正常总数
                                        val totalNumber: Int =
                                            httpApi.result?.data?.totalRelativePackageNumber ?: 0
                                        val threshold: Int =
                                            httpApi.result?.data?.packageNumberThreshold ?: 0
                                        // Shows the shortage tip only when the server switch is on
                                        // and the total is below the threshold. A total of 3 with
                                        // a threshold of 5 gives the tip formatted with 5.
                                        if (httpApi.result?.data?.lessThanNormalTotalNumberSwitch == true &&
                                            totalNumber < threshold
                                        ) {
                                            item.tvTipLessNumber =
                                                format(
                                                    R.string.tip_less_number,
                                                    httpApi.result?.data?.packageNumberThreshold
                                                )
                                        } else {
                                            // With no shortage tip to clear, it returns without
                                            // another refresh, because the next stop branch above
                                            // has already refreshed the row if it changed
                                            // anything.
                                            if (item.tvTipLessNumber == null) {
                                                return
                                            } else {
                                                item.tvTipLessNumber = null
                                            }
                                        }
                                        // Redraws after the shortage tip is set or cleared.
                                        refresh(view, item)
                                        return
                                    } while (false)

                                    // 在错误的情况下，如果已经提示，则进行移除
                                    if (item.tvTipLessNumber != null || item.tvTipNextStation != null) {
                                        item.tvTipLessNumber = null
                                        item.tvTipNextStation = null
                                        refresh(view, item)
                                    }

                                }
                            })
                    } else {
                        // 在错误的情况下，如果已经提示，则进行移除
                        if (item.tvTipLessNumber != null || item.tvTipNextStation != null) {
                            item.tvTipLessNumber = null
                            item.tvTipNextStation = null
                            refresh(view, item)
                        }
                    }
                }
            }

            // 加载图片
            view.findViewById<ImageView>(R.id.ivPhoto).loadImage(item.photoInfoVo?.path)
            // This label is also read back as the watermark text when the row's photo is uploaded.
            view.findViewById<TextView>(R.id.tvNumberInfo).text = item.sealLocation
            // One listener serves all five icons and tells them apart by comparing the clicked
            // view with this row's views.
            setOnClickListener(
                listOf(
                    view.findViewById<ImageView>(R.id.ivAbnormal),
                    view.findViewById<ImageView>(R.id.ivScan),
                    view.findViewById<ImageView>(R.id.ivPhoto),
                    view.findViewById<ImageView>(R.id.ivAdd),
                    view.findViewById<ImageView>(R.id.ivRemove)
                ),
                object : View.OnClickListener {
                    override fun onClick(v: View) {
                        if (v == view.findViewById<ImageView>(R.id.ivScan)) {
                            // Scanning opens only after the camera permission callback reports
                            // success. A scanned string is written into the EditText, so it passes
                            // through the same watcher, regex check and query as typed input.
                            cameraPermission(object :
                                BestFragment.ViewCallback<Boolean> {
                                override fun onViewCallback(success: Boolean) {
                                    if (success) // 已获取到对应的权限
                                    {
                                        CaptureActivity()
                                            .setFragmentResult(object : BestFragment.ViewCallback<Any> {
                                                override fun onViewCallback(result: Any) {
                                                    // 扫描成功
                                                    if (result is String) {
                                                        view.findViewById<EditText>(R.id.etNumber).setText(
                                                            result
                                                        )
                                                    }
                                                }
                                            }).show(activity)
                                    }
                                }
                            })
                        } else if (v == view.findViewById<ImageView>(R.id.ivPhoto)) {
                            // The picked image path is uploaded with the row's location label and
                            // the task as watermark input, and the loading view stays up until the
                            // reply arrives.
                            ImagePickFragment()
                                .setPictureCallback(object :
                                    BestFragment.ViewCallback<String> {
                                    override fun onViewCallback(path: String) {
                                        showLoadingView(R.string.uploading)
                                        appManager()
                                            .httpApi
                                            .uploadFileWithWaterMark(
                                                path,
                                                view.findViewById<TextView>(R.id.tvNumberInfo).text.toString(),
                                                task!!
                                            )
                                            .asyncResult()
                                            .observe(fragment, object :
                                                Observer<BaseResponse<Image>> {
                                                override fun onChanged(response: BaseResponse<Image>?) {
                                                    dismissLoadingView()
                                                    // A null or failed reply only hides the loading
                                                    // view; the upload-failed toast appears only for a
                                                    // successful reply with no data.
                                                    if (response == null || !response.success) {
                                                        return
                                                    }
                                                    if (response.data != null) {
                                                        // Stores the returned image on the row, then
                                                        // replaces its path with the picked path so the
                                                        // row's image loads from that path.
                                                        getItem(position).photoInfoVo =
                                                            response.data
                                                        getItem(position).photoInfoVo?.path = path
                                                        // Rebinding the row reloads the photo from the new
                                                        // path.
                                                        notifyItemChanged(position)
                                                    } else {
                                                        toast(R.string.upload_failed)
                                                    }
                                                }
                                            })
                                    }
                                })
                                .showAsDialog(activity)

                        } else if (v == view.findViewById<ImageView>(R.id.ivAdd)) {
                            // Appends a new row and rebinds every row, so the add and remove icons
                            // move to the new last row and the labels stay in order.
                            dataList.add(SealPhoto(dataList.size + 1))
                            notifyDataSetChanged()
                        } else if (v == view.findViewById<ImageView>(R.id.ivRemove)) {
                            // 移除设置
                            newDialogBuilder()
                                .setMessage(R.string.tip_remove_seal_photo)
                                .setPositiveButton(
                                    R.string.text_confirm,
                                    object : DialogInterface.OnClickListener {
                                        override fun onClick(dialog: DialogInterface?, which: Int) {
                                            // Removal waits for the confirm button, and row 0 is
                                            // never removed. The full rebind relabels and re-wires
                                            // every remaining row.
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

                })
            // Attached only after the text is restored, and kept in the tag so the next bind of
            // this view can detach it.
            view.findViewById<EditText>(R.id.etNumber).addTextChangedListener(textWatcher)
            view.findViewById<EditText>(R.id.etNumber).tag = textWatcher
        }
    }

    /**
     * The layout is set here, and the views are looked up later in initView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.departure_seal_photo)
    }

    /**
     * Returns early when no task was passed, leaving the list unbound and the header empty.
     * Otherwise it binds the rows, fills the site, route, plate and trailer header fields, and
     * wires the submit button.
     */
    override fun initView() {
        super.initView()
        setTitle(R.string.seal_photo)
        if (task == null) {
            return
        }
        // 初始化视图
        configRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = viewAdapter
        // The adapter starts with the two rows created in `items`.
        viewAdapter.setDataList(items)

        requireView().findViewById<TextView>(R.id.tvLocationInfo).text =
            appManager().currentSite!!.name
        // An empty route name is formatted as an empty string.
        requireView().findViewById<TextView>(R.id.tvRoute).text = format(
            R.string.text_route, if (TextUtils.isEmpty(
                    task!!.routeName
                )
            ) "" else task!!.routeName
        )
        requireView().findViewById<TextView>(R.id.tvNumberPlate).text =
            format(R.string.text_car_number_plate, task!!.licensePlate)
        // A null trailer plate is shown as an empty string.
        requireView().findViewById<TextView>(R.id.tvCarRegistration).text =
            format(R.string.text_car_registration, task?.trailerLicensePlate ?: "")
        // Hides the soft keyboard when the page opens.
        kit().view().hideSoftKeybord(activity)
        setOnClickListener(
            listOf(requireView().findViewById<Button>(R.id.btnSubmit)),
            object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (v == requireView().findViewById<Button>(R.id.btnSubmit)) {
                        val request = ExecuteTaskRequest()

                        // 遍历进行校验
                        for (item in viewAdapter.dataList) {
                            val message =
                                if (TextUtils.isEmpty(item.seal) || TextUtils.isEmpty(item.sealLocation)) {
                                    format(R.string.seal_empty, item.sealLocation)
                                } else if (!Pattern.matches(CONST_SEAL_REGEX, item.seal!!)) {
                                    format(R.string.seal_error, item.sealLocation)
                                } else if (item.photoInfoVo == null) {
                                    getString(R.string.photo_empty)
                                } else {
                                    ""
                                }
                            if (!TextUtils.isEmpty(message)) {
                                toast(message)
                                return
                            }
                        }
                        // 判断封签是否重复
                        val sealMap: HashMap<String, Int> =
                            HashMap()
                        for (photo in viewAdapter.dataList) {
                            when (photo.type) {
                                SealPhotoType.SEAL -> {
                                    if (sealMap[photo.seal!!] == null) {
                                        sealMap[photo.seal!!] = 1
                                        continue
                                    }
                                    if (sealMap[photo.seal!!] == 1) {
                                        toast(getString(R.string.tip_seal_repeat))
                                        return
                                    }
                                }
                                else -> {
                                }
                            }
                        }

                        // 请求构建
                        val headTask = task!!
                        request.inOut = headTask.inOut
                        request.jobId = headTask.jobId
                        request.stopSeq = headTask.stopSeq
                        request.vehicleExecuteJobSealInfoList = viewAdapter.dataList

                        // 发送请求
                        request.scanTime = scanTime
                        showLoadingView(R.string.uploading)
                        // Submits under the current site's unique code as a one-item list. On
                        // success the page closes; a null or failed reply only hides the loading
                        // view.
                        appManager().httpApi
                            .executeVehicleJob(
                                appManager().currentSite!!.uniqueCode,
                                listOf(request)
                            ).asyncResult().observe(fragment, object : Observer<BaseResponse<String>> {
                                override fun onChanged(response: BaseResponse<String>?) {
                                    dismissLoadingView()
                                    if (response == null || response.success == false) return
                                    finish()
                                }
                            })
                    }
                }

            })
    }

}
