/*
 * Lets the user change the password. The submit button validates the three fields through
 * checkPwd, then sends the old and new passwords to the server and observes the result against
 * this fragment. On success it reports true to the caller through onFragmentResult, lets the app
 * manager react to the change, shows a toast and closes the screen. Backing out reports false
 * instead, and a failed or null response only hides the loading view.
 */
package com.ixvoro.android.vehicle.view.fragment.setting

import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.ixvoro.android.vehicle.R
import com.ixvoro.android.vehicle.common.appManager
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment

class ModifyPasswordFragment : ViewFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.modify_password)
    }

    override fun initView() {
        setTitle(R.string.setting_modify_password)
        setOnClickListener(requireView().findViewById<Button>(R.id.btnSubmit)) {
            // Nothing is sent unless checkPwd passes; when it fails, checkPwd shows its own error
            // toast.
            if (checkPwd()) {
                val oldPwd = requireView().findViewById<EditText>(R.id.vOldPassword).text.toString().trim()
                val newPwd = requireView().findViewById<EditText>(R.id.vNewPassword).text.toString().trim()
                showLoadingView(R.string.loading_data)
                appManager().httpApi.modifyPassword(oldPwd, newPwd).asyncResult().observe(getFragment(), Observer { response ->
                    dismissLoadingView()
                    if (response != null && response.success) {
                        onFragmentResult(true)
                        appManager().modifyPassword(this)
                        toast(R.string.setting_modify_password_success)
                        finish()
                    }
                })
            }
        }
    }

    /**
     * The checks run in order and the first failure picks the message, so an empty old password is
     * reported before any problem with the new one. After trimming, the new password must be 6 to
     * 32 characters: "abc12" (5) fails with the length message, while "abc123" passes and must
     * then equal the confirmation. Only when every check passes does the else branch return true
     * and skip the toast.
     */
    internal fun checkPwd(): Boolean {
        val oldPwd = requireView().findViewById<EditText>(R.id.vOldPassword).text.toString().trim()
        val newPwd = requireView().findViewById<EditText>(R.id.vNewPassword).text.toString().trim()
        val confirmPwd = requireView().findViewById<EditText>(R.id.vConfirmPassword).text.toString().trim()
        val errorMsgId = when {
            TextUtils.isEmpty(oldPwd) -> R.string.passwd_old_hint
            TextUtils.isEmpty(newPwd) || newPwd.length < 6 || newPwd.length > 32 -> R.string.password_new_length_error
            TextUtils.isEmpty(confirmPwd) -> R.string.password_newpwd_confirm
            newPwd != confirmPwd -> R.string.password_newpwd_confirm_error
            else -> {
                return true
            }
        }
        toast(errorMsgId)
        return false
    }

    /**
     * Reports a false result before the usual back handling runs.
     */
    override fun onBackPressed(): Boolean {
        onFragmentResult(false)
        return super.onBackPressed()
    }
}
