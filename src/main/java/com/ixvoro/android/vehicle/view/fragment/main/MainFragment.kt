/*
 * Entry fragment that covers the window with a fullscreen overlay while app initialization runs.
 * It then either enters the main screen when a stored token exists and the user is not logged out,
 * or opens the SDK login activity. Login hands back a ticket through an SDK listener, which is
 * exchanged for a token via httpApi and saved before entering; failures reopen login with a
 * message. Entering puts WorkFragment in the container, shows the update dialog, removes the
 * overlay and leaves fullscreen.
 */
package com.ixvoro.android.vehicle.view.fragment.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment
import com.ixvoro.android.vehicle.view.fragment.update.UpdateFragment
import com.test.sdklibrary.config.SdkConfigurator
import com.test.sdklibrary.ui.login.UcLoginActivity

class MainFragment : ViewFragment() {

    /**
     * Links the login launch in toLogin to its result in onActivityResult.
     */
    private val REQ_LOGIN = 122

    /**
     * Created once per MainFragment and reused by each showMainView call.
     */
    private val updateFragment = UpdateFragment()

    override fun initView() {
        super.initView()
        setDisplayHomeAsUp(false)
        kit().view().fullscreen(activity)
        val decorView = requireActivity().window.decorView as ViewGroup
        // Inflated without attaching, then added last so it sits above the activity content until
        // enter removes it.
        val layerView = layoutInflater.inflate(R.layout.layer, decorView, false)
        decorView.addView(layerView)
        // The choice between entering and logging in is made each time init emits.
        appManager().init(requireActivity().application).observe(fragment, Observer {
            if (kit().isNonEmpty(appManager().userData.token) && !appManager().userData.logout) {
                enter(decorView, layerView)
            } else {
                toLogin(null)
                // Registered on the shared SDK instance; it finishes the login activity it is
                // given before exchanging the ticket.
                SdkConfigurator.getInstance().setOnTicketResponseListener { ticket, activity ->
                    activity.finish()
                    showLoadingView("登录中...")
                    appManager().httpApi.getToken(ticket).asyncResult().observe(this@MainFragment, Observer {
                        dismissLoadingView()
                        if (it?.success == true) {
                            // A successful response still fails unless it carries a non-empty
                            // token.
                            if (it.dataRes != null && kit().isNonEmpty(it.dataRes?.token)) {
                                appManager().saveUserData(it.dataRes)
                                enter(decorView, layerView)
                            } else {
                                toLogin("用户认证失败，请重试")
                            }
                        } else {
                            toLogin(it?.message)
                        }
                    })
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code -2 from login closes this fragment; any other result leaves it open.
        if (requestCode == REQ_LOGIN && resultCode == -2) {
            finish()
        }
    }

    override fun onApplyTheme(activity: Activity?) {
        super.onApplyTheme(activity)
        activity?.setTheme(R.style.MainTheme)
    }

    override fun onBackPressed(): Boolean {
        // With an activity attached, back sends the task to the background and reports the press
        // as handled instead of closing.
        activity?.let {
            it.moveTaskToBack(true)
            return true
        }
        return super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        contentView = R.layout.main
    }

    fun enter(decorView: ViewGroup, layerView: View) {
        showMainView()
        (decorView.childCount - 1 downTo 0)
                .filter { (decorView.getChildAt(it).id == layerView.id) }
                .forEach { decorView.removeViewAt(it) }
        kit().view().cancelFullscreen(activity)
    }

    private fun showMainView() {
        childFragmentManager
                .beginTransaction()
                .replace(R.id.vContainerView, WorkFragment())
                .commitAllowingStateLoss()
        updateFragment.setBackground(true)
        updateFragment.showAsDialog(activity)
    }

    fun toLogin(msg: String?) {
        // A null or empty message skips the toast, but login still opens.
        if (kit().isNonEmpty(msg)) {
            toast(msg)
        }
        startActivityForResult(Intent(context, UcLoginActivity::class.java), REQ_LOGIN)
    }
}
