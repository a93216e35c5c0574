/*
 * Collects free-text feedback on a settings screen and sends it to the server through the app's
 * HTTP API. The submit handler trims the entry, packs it with user and device details through
 * buildFeedbackRequest, and observes the request's result against this fragment while a loading
 * view covers the wait. On success it shows a toast and closes the screen. Any other response only
 * removes the loading view, so the user can try again.
 */
package com.ixvoro.android.vehicle.view.fragment.setting

import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.data.setting.FeedbackRequest
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class FeedbackFragment : ViewFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.feedback)
    }

    override fun initView() {
        setTitle(R.string.setting_feedback)
        setOnClickListener(requireView().findViewById<Button>(R.id.submit)) {
            // Repeated taps inside the double-click window are dropped, so one entry is not sent
            // twice.
            if (isDoubleClick()) {
                return@setOnClickListener
            }
            val feedback = requireView().findViewById<EditText>(R.id.etFeedbackContent).text.toString().trim()

            // The content is trimmed first, so input made only of spaces or line breaks counts as
            // empty and gets the warning toast instead of a request.
            if (!TextUtils.isEmpty(feedback)) {
                appManager().httpApi.feedback(buildFeedbackRequest(feedback)).asyncResult().observe(getFragment(), Observer { response ->
                    dismissLoadingView()
                    // A null response, or a success flag that is not true, leaves the screen open
                    // with the typed text intact.
                    if (response?.success == true) {
                        toast(R.string.feedback_success)
                        finish()
                    }
                })
                showLoadingView(R.string.loading_data)
            } else {
                toast(getString(R.string.feedback_content_not_empty))
            }
        }
    }

    private fun buildFeedbackRequest(feedback: String): FeedbackRequest {

        val feedbackRequest = FeedbackRequest()
        val userData = appManager().userData

        var component = ""
        var submitTime = ""
        var userId = ""
        var detail = ""
        val android = "AndroidVersion:5"

        val versionName = "1.0.0"
        val versionCode = "5"

        // With the fixed values above, this gives "1.0.0-5".
        component = "${versionName}-${versionCode}"
        // Detail is one string: the user's text followed by newline-separated label:value lines
        // for user name, version, OS release, phone type, device ID, IMSI, manufacturer and model.
        detail =
            "$feedback\nUserName:${userData.userName}\n$android\nAndroidSystemVersion:${Build.VERSION.RELEASE}\nPhoneType:${kit().phone().getPhoneType(
                context)}\nDeviceId:${kit().phone().getDeviceId(
                context)}\nIMSI:${kit().phone().getIMSI(
                context)}\n手机厂商：${Build.MANUFACTURER}\n手机型号：${Build.MODEL}"
        //yyyy-MM-dd HH:mm:ss
        val date = Date(System.currentTimeMillis())
        // The time comes from the device clock in the default time zone and is formatted with the
        // China locale.
        submitTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date)
        userId = userData.userName


        feedbackRequest.component = component
        feedbackRequest.detail = detail
        feedbackRequest.submitTime = submitTime
        feedbackRequest.userId = userId

        return feedbackRequest
    }
}
