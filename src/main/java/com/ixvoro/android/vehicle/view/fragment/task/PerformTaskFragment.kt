/*
 * Lets the user look up tasks to perform, either by a vehicle plate typed on a pop-up plate
 * keyboard or by a seal code that is scanned or typed into a text field. Only one input layout
 * shows at a time. The current mode is not stored in a field; it is read back from the text of the
 * switch link. Each lookup shows a loading view and observes the HTTP result against the
 * fragment's lifecycle. A non-empty task list goes to a chooser dialog. A separate scan path turns
 * a scanned label into a plate number for the keyboard input.
 */
package com.ixvoro.android.vehicle.view.fragment.task

import android.graphics.Paint
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import com.parkingwang.keyboard.OnInputChangedListener
import com.parkingwang.keyboard.PopupKeyboard
import com.ixvoro.android.kit.view.BestFragment
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.ImeUtil
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.data.BaseResponse
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.pribenex.lib_zxing.android.CaptureActivity
import kotlinx.android.synthetic.main.perform_task.*

class PerformTaskFragment : ViewFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.perform_task)
    }

    override fun initView() {
        setTitle(R.string.main_common_perform_task)

        // 添加下划线
        // Assigning flags replaces every paint flag, anti-aliasing included, so anti-aliasing has
        // to be turned back on after this line, not before.
        tvSwitch.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        // 抗锯齿
        tvSwitch.paint.isAntiAlias = true

        // The keyboard is a local of initView, so the listener and the click handler below capture
        // it; that is how the mode switch can later dismiss it.
        val popupKeyboard = PopupKeyboard(activity)
        popupKeyboard.attach(inputView, activity)
        // With the OK key hidden, the keyboard is closed only through the listener below or by
        // code.
        popupKeyboard.keyboardEngine.setHideOKKey(true)
        popupKeyboard.controller.addOnInputChangedListener(object : OnInputChangedListener {
            // The keyboard is closed as soon as the entered number is reported complete, so the
            // user does not have to close it.
            override fun onChanged(number: String, isCompleted: Boolean) {
                if (isCompleted) {
                    popupKeyboard.dismiss(activity)
                }
            }

            override fun onCompleted(number: String, isAutoCompleted: Boolean) {
                popupKeyboard.dismiss(activity)
            }
        })

        // One handler serves all four views. The isDoubleClick guard drops a rapid repeat tap
        // before any branch runs.
        setOnClickListener(listOf(vScan, rlInputScan, btnConfirm, tvSwitch), object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isDoubleClick()) return

                when (v) {
                    // The seal scan runs only when the permission callback returns true; false or
                    // null does nothing. A scanned string is put into etScanner and queried at
                    // once, so Confirm is not needed. A result that is not a String is ignored.
                    vScan -> cameraPermission(object : BestFragment.ViewCallback<Boolean> {
                        override fun onViewCallback(data: Boolean?) {
                            if (data == true) {
                                CaptureActivity().setFragmentResult(object : BestFragment.ViewCallback<Any?> {
                                    override fun onViewCallback(data: Any?) {
                                        if (data is String) {
                                            etScanner.setText(data)
                                            uploadScanner(data)
                                        }
                                    }
                                }).show(activity)
                            }
                        }
                    })
                    // The plate scan resolves the scanned label into a plate number with
                    // getPlateByLabel. The plate is only put into the keyboard input; no task is
                    // queried until Confirm is pressed.
                    rlInputScan -> cameraPermission(object : BestFragment.ViewCallback<Boolean> {
                        override fun onViewCallback(data: Boolean?) {
                            if (data == true) {
                                CaptureActivity().setFragmentResult(object : BestFragment.ViewCallback<Any?> {
                                    override fun onViewCallback(data: Any?) {
                                        if (data is String) {
                                            showLoadingView(R.string.loading_data)
                                            appManager().httpApi.getPlateByLabel(
                                                label = data
                                            ).asyncResult().observe(fragment, object : Observer<BaseResponse<String>> {
                                                override fun onChanged(response: BaseResponse<String>?) {
                                                    dismissLoadingView()
                                                    // A null or unsuccessful response only hides the
                                                    // loading view; this branch shows no message for it.
                                                    if (response?.success == true) {
                                                        if (kit().isNonNull(response.data)) {
                                                            inputView.updateNumber(response.data)
                                                        } else {
                                                            toast(R.string.task_empty)
                                                        }
                                                    }
                                                }
                                            })
                                        }
                                    }
                                }).show(activity)
                            }
                        }
                    })
                    // Plate mode is checked first. The seal text is trimmed and checked for blank
                    // only when the seal layout is showing.
                    btnConfirm -> {
                        if (isNumberPlate()) {
                            // 是否为车牌输入
                            queryJob(inputView.number)
                            return
                        }

                        val scanner = etScanner.text.toString().trim()
                        if (TextUtils.isEmpty(scanner)) {
                            toast(R.string.scanner_can_not_empty)
                            return
                        }

                        uploadScanner(scanner)
                    }
                    tvSwitch -> {
                        // Both branches point hView at tvSwitch. Rewriting that text is what flips
                        // the mode: after a tap in plate mode the link reads
                        // switch_to_number_plate, so isNumberPlate then returns false.
                        val hView: TextView
                        val strHintId: Int

                        // 是否为车牌输入
                        if (isNumberPlate()) {
                            rlNumberPlate.visibility = View.GONE
                            rlSeal.visibility = View.VISIBLE
                            tvScanInfo.text = getString(R.string.seal_info)
                            hView = tvSwitch
                            strHintId = R.string.switch_to_number_plate
                        } else {
                            rlNumberPlate.visibility = View.VISIBLE
                            rlSeal.visibility = View.GONE
                            tvScanInfo.text = getString(R.string.number_plate_info)
                            hView = tvSwitch
                            strHintId = R.string.switch_to_seal
                        }

                        hView.text = getString(strHintId)
                        // Both input methods are closed, so neither stays open over the layout
                        // that has just been hidden.
                        popupKeyboard.dismiss(activity)
                        ImeUtil.hideSoftMethod(etScanner)
                    }
                }
            }
        })
    }

    /**
     * 是否为车牌输入
     */
    fun isNumberPlate(): Boolean {
        // The mode comes only from the link text. A trimmed value equal to switch_to_seal means
        // the plate layout is showing. Any other text counts as seal mode.
        return if (tvSwitch.text.toString().trim() == getString(R.string.switch_to_seal)) {
            true
        } else {
            false
        }
    }

    /**
     * 根据车牌查询可执行任务
     */
    fun queryJob(value: String) {
        // An empty plate only shows a toast; no request is sent.
        if (kit().string().isNonEmpty(value)) {

            showLoadingView(R.string.loading_data)
            // The plate lookup is keyed by the current site's uniqueCode. The !! throws if no
            // current site is set.
            appManager().httpApi.getScheduleJobByPlateNo(
                uniqueCode = appManager().currentSite!!.uniqueCode,
                plateNo = value
            )
                .asyncResult()
                .observe(fragment, object : Observer<BaseResponse<Task>> {
                    override fun onChanged(response: BaseResponse<Task>?) {
                        dismissLoadingView()
                        if (response?.success == true) {
                            // Only dataList is read from the response. A null or empty list shows
                            // task_empty instead of the dialog.
                            if (kit().isNonEmpty(response.dataList)) {
                                showChooseDialog(response.dataList!!)
                            } else {
                                toast(R.string.task_empty)
                            }
                        }
                    }
                })
        } else {
            toast(R.string.plate_no_can_not_empty)
        }
    }

    /**
     * 显示弹窗
     */
    private fun showChooseDialog(data: List<Task>) {
        if (kit().isEmpty(data)) {
            toast(R.string.task_empty)
            return
        }
        // ChooseTask gets the whole list and is shown as a dialog over the activity.
        ChooseTask().setData(data).showAsDialog(activity)
    }

    /**
     * 根据扫码结果查询任务
     */
    fun uploadScanner(scanner:String) {

        // Unlike queryJob, this method does not check its argument. The Confirm branch rejects
        // blank text before it calls here, but the scan path passes whatever string the scanner
        // returns.
        showLoadingView(R.string.loading_data)
        // The seal lookup uses the site's code, not the uniqueCode that the plate lookup uses. The
        // !! throws when there is no current site.
        appManager().httpApi.querySealDetailJob(
            nodeCode = appManager().currentSite!!.code,
            seal = scanner
        )
            .asyncResult()
            .observe(fragment, object : Observer<BaseResponse<Task>> {
                override fun onChanged(response: BaseResponse<Task>?) {
                    dismissLoadingView()
                    if (response?.success == true) {
                        if (kit().isNonEmpty(response.dataList)) {
                            showChooseDialog(response.dataList!!)
                        } else {
                            toast(R.string.task_empty)
                        }
                    }
                }
            })
    }
}
