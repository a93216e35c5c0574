/*
 * Shows a work screen with a short menu of work entries and a location bar that picks the driver's
 * current site. The menu comes from a server menu tree, flattened to the two known routes, and
 * always ends with a settings entry. On start and on retry, a permission check, a single location
 * fix and a server site lookup run as a chain of LiveData sources feeding siteListLiveData. The
 * first site found becomes appManager().currentSite, which both work entries need before they
 * open. A picker then lets the user choose another site from the same list.
 */
package com.ixvoro.android.vehicle.view.fragment.main

import android.Manifest
import android.graphics.Paint
import android.location.Location
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.ixvoro.android.kit.view.BestFragment
import com.ixvoro.android.kit.view.adapter.RecyclerViewAdapter
import com.ixvoro.android.kit.view.widget.RecyclerView
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.data.main.ChildrenItem
import com.ixvoro.android.vehicle.data.main.Site
import com.ixvoro.android.vehicle.view.fragment.arrival.ArrivalsAndDeparturesFragment
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.task.TaskFragment

class WorkFragment : ViewFragment() {
    /**
     * Holds the sites found near the last location fix. The picker reads this same list by index,
     * so its names and the chosen site stay in step.
     */
    val siteListLiveData = MediatorLiveData<List<Site>>()

    private val viewAdapter = object : RecyclerViewAdapter<ChildrenItem>(R.layout.item_work) {
        // Items whose route is empty or matches neither constant drop through to the settings
        // label and icon, so the trailing entry from queryMenuTree shows as settings.
        override fun onBindView(holder: ViewHolder, position: Int) {
            val item = getItem(position)
            if (!kit().isEmpty(item.route)) {
                when (item.route) {
                    PERFORM_WORK_URL -> {
                        holder.itemView.findViewById<TextView>(R.id.vName).text = item.title
                        holder.itemView.findViewById<ImageView>(R.id.vIcon)
                                .setImageResource(R.drawable.zhixingrenwu_w)
                        return
                    }
                    ARRIVALS_DEPARTURES_URL -> {
                        holder.itemView.findViewById<TextView>(R.id.vName).text = item.title
                        holder.itemView.findViewById<ImageView>(R.id.vIcon)
                                .setImageResource(R.drawable.renwuliaobiao_w)
                        return
                    }
                }
            }
            holder.itemView.findViewById<TextView>(R.id.vName).setText(R.string.main_common_setting)
            holder.itemView.findViewById<ImageView>(R.id.vIcon).setImageResource(R.drawable.shezhi_w)
        }

        // A null item or an unmatched route opens settings. A Boolean true from settings reloads
        // the menu and locates again.
        override fun onItemClick(holder: ViewHolder, position: Int) {
            getItem(position)?.let { item ->
                when (item.route) {
                    PERFORM_WORK_URL -> {
                        // startLocation clears currentSite, so this toast shows until a site list
                        // has arrived.
                        if (kit().isNonNull(appManager().currentSite)) {
                            TaskFragment().show(activity)
                        } else {
                            toast(getString(R.string.tip_choose_site))
                        }
                    }
                    ARRIVALS_DEPARTURES_URL -> {
                        if (kit().isNonNull(appManager().currentSite)) {
                            ArrivalsAndDeparturesFragment().apply {
                                this.item = item
                            }.show(activity)
                        } else {
                            toast(getString(R.string.tip_choose_site))
                        }
                    }
                    else -> {
                        SettingFragment().setFragmentResult(object : BestFragment.ViewCallback<Any?> {
                            override fun onViewCallback(data: Any?) {
                                if (data is Boolean && data) {
                                    queryMenuTree()
                                    startLocation()
                                }
                            }
                        }).show(activity)
                    }
                }
            } ?: SettingFragment().setFragmentResult(object : BestFragment.ViewCallback<Any?> {
                override fun onViewCallback(data: Any?) {
                    if (data is Boolean && data) {
                        queryMenuTree()
                        startLocation()
                    }
                }
            }).show(activity)
        }
    }

    private var locationClient: AMapLocationClient? = null

    private var pvOptions: OptionsPickerView<String>? = null

    override fun initView() {
        super.initView()
        setTitle(R.string.vehicle_manage_work)
        // Clicks are told apart by comparing the clicked view with a fresh findViewById result,
        // which is the same view instance.
        configRecyclerView(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = viewAdapter
        requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            queryMenuTree()
        }
        requireView().findViewById<TextView>(R.id.tvLocation).paint
                .flags = Paint.UNDERLINE_TEXT_FLAG
        queryMenuTree()
        startLocation()
        setOnClickListener(listOf(requireView().findViewById<TextView>(R.id.tvLocationInfo),
                requireView().findViewById<TextView>(R.id.tvLocation)), object : View.OnClickListener {
            override fun onClick(v: View) {
                when (v) {
                    requireView().findViewById<TextView>(R.id.tvLocationInfo) -> {
                        startLocation()
                    }
                    requireView().findViewById<TextView>(R.id.tvLocation) -> {
                        showPicker(object : OnOptionsSelectListener {
                            override fun onOptionsSelect(
                                options1: Int,
                                options2: Int,
                                options3: Int,
                                v: View?
                            ) {
                                // options1 is an index into the names mapped from
                                // siteListLiveData.value, so the same index picks the matching
                                // Site.
                                appManager().currentSite = siteListLiveData.value!![options1]
                                requireView().findViewById<TextView>(R.id.tvLocation).text =
                                        siteListLiveData.value!![options1].name
                            }
                        }, siteListLiveData.value?.map { it.name } ?: emptyList())
                    }
                }
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.work)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the location client; location() creates a new one if it is called again.
        locationClient?.onDestroy()
        locationClient = null
    }

    /**
     * The observer handles both load and pull-to-refresh, so it also stops the refresh spinner.
     */
    internal fun queryMenuTree() {
        showLoadingView(R.string.loading_data)
        appManager().httpApi.getMenuTree().asyncResult().observe(this, Observer {
            dismissLoadingView()
            requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing = false
            // Clearing first makes a refresh replace the list rather than append to it.
            viewAdapter.dataList.clear()
            // Only the second level of the tree is scanned. For example, groups holding routes X,
            // PERFORM_WORK_URL and ARRIVALS_DEPARTURES_URL give [perform, arrivals, settings]. A
            // null or empty response gives only the settings entry.
            if (kit().isNonEmpty(it?.items)) {
                it?.items?.forEach {
                    if (kit().isNonEmpty(it.items)) {
                        it.items?.forEach {
                            if (it.route == PERFORM_WORK_URL || it.route == ARRIVALS_DEPARTURES_URL) {
                                viewAdapter.addData(it)
                            }
                        }
                    }
                }
            }
            // Always appended, so the list is never empty and settings stays reachable.
            viewAdapter.addData(ChildrenItem())
            viewAdapter.notifyDataSetChanged()
        })
    }

    /**
     * Resets the bar to its waiting state and disables retry clicks until the chain finishes or
     * fails.
     */
    internal fun startLocation() {
        requireView().findViewById<TextView>(R.id.tvLocationInfo).isEnabled = false
        requireView().findViewById<TextView>(R.id.tvLocation).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvLocationInfo).visibility = View.VISIBLE
        appManager().currentSite = null

        requireView().findViewById<TextView>(R.id.tvLocationInfo).text = "获取中"

        // Each step starts only when the one before it emits: a grant starts a location fix, and a
        // fix starts the site lookup. A step that fails emits nothing, so the chain stops there.
        siteListLiveData.addSource(checkPermissions(), Observer {
            siteListLiveData.addSource(location(), Observer {
                siteListLiveData.addSource(getCurrentSite(it), Observer {
                    siteListLiveData.value = it
                })
            })
        })

        // Observed once: a later call would add another observer, which gets the last list at once.
        if (!siteListLiveData.hasObservers()) siteListLiveData.observe(this, Observer {
            // A non-empty list selects its first site automatically. An empty list keeps the info
            // text visible and enables it again for a retry.
            if (kit().isNonEmpty(it)) {
                requireView().findViewById<TextView>(R.id.tvLocation).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvLocationInfo).visibility = View.GONE
                appManager().currentSite = it.first()
                requireView().findViewById<TextView>(R.id.tvLocation).text = it.first().name
            } else {
                toast(getString(R.string.tip_no_site_try_again))
                requireView().findViewById<TextView>(R.id.tvLocationInfo).text = getString(R.string.tip_no_site_try_again)
                requireView().findViewById<TextView>(R.id.tvLocationInfo).isEnabled = true
            }
        })
    }

    /**
     * The client is created once and reused across calls. Its listener is attached only when it is
     * created.
     */
    internal fun location(): LiveData<Location> = MutableLiveData<Location>().apply {
        locationClient = locationClient ?: AMapLocationClient(activity!!).apply {
            setLocationListener { aMapLocation ->
                if (null != aMapLocation) {
                    // An errorCode of 0 is the success case in this handler; any other code
                    // reports errorInfo and enables retry.
                    if (aMapLocation.errorCode == 0) {
                        value = aMapLocation
                    } else {
                        toast("定位失败\n" + "错误信息:" + aMapLocation.errorInfo)
                        locationError()
                    }
                } else {
                    toast("定位失败，location is null")
                    locationError()
                }
                // Runs after every outcome, so the client never keeps running past one result.
                this@WorkFragment.stopLocation()
            }
        }
        val locationClientOption = AMapLocationClientOption()
        //设置定位模式为高精度
        locationClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        //设置返回逆地理地址信息
        locationClientOption.isNeedAddress = true
        //设置单次定位
        locationClientOption.isOnceLocation = true
        //设置是否等待wifi刷新
        locationClientOption.isOnceLocationLatest = true

        locationClientOption.geoLanguage = AMapLocationClientOption.GeoLanguage.DEFAULT
        // locationClient was set just above, so the non-null assertion holds here.
        locationClient!!.apply {
            setLocationOption(locationClientOption)
            startLocation()
        }
    }

    private fun locationError() {
        // tvLocation stays hidden after a failure; only the info text returns, as a retry button
        // with an error message.
        requireView().findViewById<TextView>(R.id.tvLocationInfo).isEnabled = true
        requireView().findViewById<TextView>(R.id.tvLocationInfo).text = getString(R.string.tip_location_error_try_again)
    }

    internal fun getCurrentSite(location: Location): LiveData<List<Site>> = MediatorLiveData<List<Site>>().apply {
        appManager().httpApi.getCurrentLocation(
                location.latitude,
                location.longitude).asyncResult().observe(fragment, Observer {
            // A failed or null response emits no list, so the siteListLiveData observer never runs
            // for this attempt.
            if (it?.success == true) {
                value = it.dataList
            } else {
                locationError()
            }
        })
    }

    private fun checkPermissions() = MutableLiveData<Boolean>().apply {
        // Coarse and fine location permissions are requested together; the callback gets one
        // combined result.
        hasPermissions(arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION), object : BestFragment.ViewCallback<Boolean> {
            override fun onViewCallback(granted: Boolean) {
                if (granted) {
                    // Only a grant is emitted. A denial shows a toast and re-enables retry, so the
                    // location step after it never starts.
                    value = granted
                } else {
                    toast(R.string.tip_location_permission)
                    locationError()
                }
            }
        })
    }

    private fun stopLocation() {
        // Called only from the client's own listener, so the client exists whenever this runs.
        locationClient!!.stopLocation()
    }

    companion object {
        /**
         * These two routes are the only menu routes the screen keeps, binds and opens; any other
         * route is treated as settings.
         */
        const val PERFORM_WORK_URL = "/pages/freight_task/index/index"
        const val ARRIVALS_DEPARTURES_URL = "/pages/entryExitList/index/index"
    }
}
