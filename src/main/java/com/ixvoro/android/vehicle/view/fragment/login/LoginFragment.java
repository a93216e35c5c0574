/*
 * Shows a login form filled in from the stored user data, with focus on the password when a user
 * name is already present. valiUser and valiPass are shared by the text listeners, which pass
 * typing true and so stay quiet on empty fields, and by the login button, which passes typing
 * false. A login that passes validation disables the button while the app manager handles the
 * request. A true result reports true through onFragmentResult and finishes; any other result
 * restores the button. Pressing back reports false. In dev mode a host label lets the user pick
 * another server.
 */
package com.ixvoro.android.vehicle.view.fragment.login;

import android.app.Activity;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import com.ixvoro.android.vehicle.R;
import com.ixvoro.android.vehicle.common.CommonKt;
import com.ixvoro.android.vehicle.view.fragment.base.ViewFragment;
import com.ixvoro.android.vehicle.view.widget.TextListener;

public final class LoginFragment extends ViewFragment {
    @Override
    protected void initView() {
        // A status bar color of 0 is fully transparent ARGB.
        kit().view().setStatusBarColor(requireActivity(), 0);
        // The host switcher is shown only in dev mode.
        getView().findViewById(R.id.tvChangeIp).setVisibility(CommonKt.appManager().isDev() ? View.VISIBLE : View.GONE);
        ((TextView) getView().findViewById(R.id.tvChangeIp)).setText(CommonKt.format(R.string.currentIp, CommonKt.appManager().getHostName()));
        // The underline makes the host label look like a link.
        ((TextView) getView().findViewById(R.id.tvChangeIp)).getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        ((EditText) getView().findViewById(R.id.etUserName)).setText(CommonKt.appManager().getUserData().getUserName());
        ((EditText) getView().findViewById(R.id.etUserName)).setSelection(((EditText) getView().findViewById(R.id.etUserName)).length());
        ((EditText) getView().findViewById(R.id.etPassword)).setText(CommonKt.appManager().getUserData().getPassword());
        ((EditText) getView().findViewById(R.id.etPassword)).setSelection(((EditText) getView().findViewById(R.id.etPassword)).length());
        ((EditText) getView().findViewById(((EditText) getView().findViewById(R.id.etUserName)).length() != 0 ? R.id.etPassword : R.id.etUserName)).requestFocus();
        ((EditText) getView().findViewById(R.id.etUserName)).addTextChangedListener(new TextListener() {
            // Runs on every edit of the user name, so a value containing a space toasts on each
            // keystroke. Clearing the field only moves focus back.
            @Override
            protected void onTextChanged(CharSequence charSequence) {
                LoginFragment.this.valiUser(charSequence, true);
            }
        });
        ((EditText) getView().findViewById(R.id.etPassword)).addTextChangedListener(new TextListener() {
            @Override
            protected void onTextChanged(CharSequence charSequence) {
                LoginFragment.this.valiPass(charSequence, true);
            }
        });
        // A single listener serves only the login button and the host label, which are passed as
        // the trailing arguments.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                if (view == LoginFragment.this.getView().findViewById(R.id.btnLogin)) {
                    LoginFragment.this.kit().view().hideSoftKeybord(LoginFragment.this.getActivity());
                    String userName = ((EditText) LoginFragment.this.getView().findViewById(R.id.etUserName)).getText().toString();
                    String password = ((EditText) LoginFragment.this.getView().findViewById(R.id.etPassword)).getText().toString();
                    // The && short-circuits, so the password is checked only after the user name
                    // passes and at most one toast appears per tap. For example, an empty user
                    // name with a filled password shows just the user name hint.
                    if (LoginFragment.this.valiUser(userName, false) && LoginFragment.this.valiPass(password, false)) {
                        // Disabling the button and swapping its label blocks repeat taps until the
                        // observer below gets a result.
                        LoginFragment.this.getView().findViewById(R.id.btnLogin).setEnabled(false);
                        ((Button) LoginFragment.this.getView().findViewById(R.id.btnLogin)).setText(R.string.logining_button_text);
                        CommonKt.appManager().login(LoginFragment.this, userName, password, new Observer<Boolean>() {
                            @Override
                            public final void onChanged(Boolean bool) {
                                // Only an exact true counts as success; false or null restores the
                                // button so the user can retry.
                                if (Boolean.TRUE.equals(bool)) {
                                    LoginFragment.this.onFragmentResult(bool);
                                    LoginFragment.this.finish();
                                    return;
                                }
                                LoginFragment.this.getView().findViewById(R.id.btnLogin).setEnabled(true);
                                ((Button) LoginFragment.this.getView().findViewById(R.id.btnLogin)).setText(R.string.login_button_text);
                            }
                        });
                    }
                } else if (view == LoginFragment.this.getView().findViewById(R.id.tvChangeIp)) {
                    // The label is updated with whatever host the chooser reports.
                    CommonKt.appManager().showIpChoose(LoginFragment.this, new Observer<String>() {
                        @Override
                        public final void onChanged(String host) {
                            ((TextView) LoginFragment.this.getView().findViewById(R.id.tvChangeIp)).setText(CommonKt.format(R.string.currentIp, host));
                        }
                    });
                }
            }
        }, getView().findViewById(R.id.btnLogin), getView().findViewById(R.id.tvChangeIp));
    }

    @Override
    protected boolean onBackPressed() {
        // The caller receives false before the default back handling runs.
        onFragmentResult(false);
        return super.onBackPressed();
    }

    @Override
    protected void onApplyTheme(Activity activity) {
        super.onApplyTheme(activity);
        // The login theme is applied after the base theme, so its values take precedence.
        activity.setTheme(R.style.LoginTheme);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.login);
    }

    /**
     * A user name is valid when it is non-empty and has no ASCII space; other whitespace passes.
     * An empty value toasts only when typing is false, while a space always toasts.
     */
    final boolean valiUser(CharSequence charSequence, boolean typing) {
        // Focus moves to the user name field before the typing check, so an empty value takes
        // focus whether it came from typing or from the button. For example, "a b" toasts the
        // error and returns false, while "ab\t" returns true.
        if (TextUtils.isEmpty(charSequence)) {
            ((EditText) getView().findViewById(R.id.etUserName)).requestFocus();
            if (!typing) {
                toast(R.string.login_user_name_edit_hint);
            }
            return false;
        } else if (!String.valueOf(charSequence).contains(" ")) {
            return true;
        } else {
            toast(R.string.login_user_name_edit_error);
            ((EditText) getView().findViewById(R.id.etUserName)).requestFocus();
            return false;
        }
    }

    /**
     * Same rules as valiUser, applied to the password field with its own messages. For example,
     * "pass word" returns false, and an empty value toasts only on submit.
     */
    final boolean valiPass(CharSequence charSequence, boolean typing) {
        if (TextUtils.isEmpty(charSequence)) {
            if (!typing) {
                toast(R.string.login_password_edit_hint);
            }
            ((EditText) getView().findViewById(R.id.etPassword)).requestFocus();
            return false;
        } else if (!String.valueOf(charSequence).contains(" ")) {
            return true;
        } else {
            toast(R.string.login_user_password_edit_error);
            ((EditText) getView().findViewById(R.id.etPassword)).requestFocus();
            return false;
        }
    }
}
