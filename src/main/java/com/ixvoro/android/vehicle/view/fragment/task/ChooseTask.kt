/*
 * Lists tasks with one checkbox per row, lets the user pick at most one, and on submit opens the
 * seal photo step that matches the chosen task. The adapter's checkbox listener and the submit
 * handler share map and checkedPosition. The listener keeps at most one entry in map and mirrors
 * it in checkedPosition, and the submit handler reads checkedPosition to find the task. Rows come
 * from getData, which initView observes and passes to the adapter. When the fragment is shown as a
 * dialog, its window is pinned to the bottom at full width.
 */
package com.ixvoro.android.vehicle.view.fragment.task

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.lifecycle.Observer
import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter
import com.ixvoro.android.kit.view.widget.RecyclerView
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.common.format
import com.ixvoro.android.vehicle.common.formatDate
import com.ixvoro.android.vehicle.data.task.Task
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment

class ChooseTask : ViewFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.choose_task)
    }

    override fun onStart() {
        super.onStart()
        // When dialog is null, the window layout is left unchanged.
        if (dialog != null) {
            dialog!!.window!!.apply {
                setGravity(Gravity.BOTTOM)
                attributes = attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
            }
        }
    }

    /**
     * Is true while onBindView restores a checkbox state, so the listener call that the restore
     * fires does not ask for a full refresh from inside binding.
     */
    internal var onBind = false
    /**
     * Holds the positions of checked rows; the listener clears it before adding, so it holds at
     * most one entry.
     */
    internal val map = hashMapOf<Int, Boolean>()
    /**
     * The adapter position of the selected task, or -1 when nothing is selected.
     */
    internal var checkedPosition = -1

    //适配器
    private val viewAdapter = object : RecyclerViewAdapter<Task>(R.layout.item_choose_task) {

        // The listener is attached before isChecked is restored, so restoring a recycled row fires
        // it with onBind set; that call rebuilds the same map state and skips
        // notifyDataSetChanged. A user tap runs with onBind false and refreshes every row, which
        // clears the earlier choice. For example, checking row 2 and then row 5 leaves map as
        // {5=true} and checkedPosition as 5, and rebinding row 2 finds no key and unchecks it.
        override fun onBindView(viewHolder: RecyclerViewAdapter.ViewHolder, position: Int) {
            val adapter = this
            onBind = true
            viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.cbCheck).apply {
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) {
                        map.clear()
                        map[position] = isChecked
                        checkedPosition = position
                    } else {
                        map.remove(position)
                        // The selection is cleared only once no checked row is left.
                        if (map.size == 0) {
                            checkedPosition = -1
                        }
                    }
                    if (!onBind) {
                        adapter.notifyDataSetChanged()
                    }
                }
                isChecked = map.containsKey(position)
                onBind = false
            }
            //赋值
            getItem(position).let { item ->
                viewHolder.itemView.findViewById<AppCompatCheckBox>(R.id.cbCheck).text = format(
                    R.string.item_choose_task,
                    when (item.inOut) {
                        // 0：到达任务，1：离场任务
                        0 -> getString(R.string.arrival_task)
                        // Any inOut value other than 0 or 1 gets an empty type label, and a null
                        // plan time also shows as empty text.
                        1 -> getString(R.string.departure_task)
                        else -> ""
                    },
                    item.jobCode,
                    item.pinCode,
                    item.routeName,
                    item.licensePlate,
                    formatDate(item.planTime) ?: ""
                )
            }
        }
    }

    override fun initView() {
        super.initView()
        //添加滑动
        requireView().findViewById<RecyclerView>(R.id.recyclerView).configRecyclerView(true)
        // The kit widget is configured above through its own type; here the same view gets the
        // adapter through the AndroidX type.
        requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView).adapter = viewAdapter
        requireView().findViewById<TextView>(R.id.tvTitle).apply {
            text = getString(R.string.choose_task)
        }
        // Each emission replaces the whole list, and the cast assumes getData delivers Task items.
        getData().observe(this, Observer { listData ->
            @Suppress("UNCHECKED_CAST")
            viewAdapter.setDataList(listData as List<Task>)
        })


        setOnClickListener(
            listOf(requireView().findViewById<TextView>(R.id.tvCancel),
            requireView().findViewById<TextView>(R.id.tvSubmit))
        ) {
            when (it) {
                requireView().findViewById<TextView>(R.id.tvCancel) -> dismiss()
                requireView().findViewById<TextView>(R.id.tvSubmit) -> {
                    //没有选择任务 提示
                    if (checkedPosition == -1) {
                        toast(getString(R.string.tip_choose_task))
                        return@setOnClickListener
                    } else {
                        val item = viewAdapter.getItem(checkedPosition)
                        //判断任务是到达还是离厂（到达对应上传到达印封，离场对应上传离场印封）
                        when (item.inOut) {
                            0 -> {
                                //判断IsUploadSeal，true 表示已上传过印封，false 跳转至印封拍照
                                if (!item.isUploadSeal) {
                                    ArrivalSealPhotoFragment().let { fragment ->
                                        fragment.task = item
                                        fragment.show(appManager().context)
                                    }
                                } else {
                                    //已上传过印封，确认后重新上传
                                    newDialogBuilder()
                                        .setMessage(R.string.tip_re_upload)
                                        .setPositiveButton(R.string.text_confirm) { _, _ ->
                                            ArrivalUploadSealPhotoFragment().let { fragment ->
                                                fragment.task = item
                                                fragment.show(appManager().context)
                                            }
                                        }
                                        .setNegativeButton(R.string.text_cancel, null)
                                        .show()
                                }
                            }
                            1 -> {
                                if (!item.isUploadSeal) {
                                    DepartureSealPhotoFragment().let { fragment ->
                                        fragment.task = item
                                        fragment.show(appManager().context)
                                    }
                                } else {
                                    //已上传过印封，确认后重新上传
                                    newDialogBuilder()
                                        .setMessage(R.string.tip_re_upload)
                                        .setPositiveButton(R.string.text_confirm) { _, _ ->
                                            DepartureUploadSealPhotoFragment().let { fragment ->
                                                fragment.task = item
                                                fragment.show(appManager().context)
                                            }
                                        }
                                        .setNegativeButton(R.string.text_cancel, null)
                                        .show()
                                }
                            }
                        }
                        // The chooser closes right after the next step or the confirmation dialog
                        // is shown, whatever the user picks there, and also when inOut matches
                        // neither branch.
                        dismiss()
                    }
                }
            }
        }
    }

    /**
     * Replaces the header text that initView sets to the choose-task title.
     */
    private fun setDialogTitle(@StringRes titleRes: Int) {
        requireView().findViewById<TextView>(R.id.tvTitle).setText(titleRes)
    }
}
