/*
 * Login screen offering account login behind a rotate-picture captcha, WeChat authorization login,
 * a WeChat mini program for registration, and a network check page. Account login runs a click
 * debounce, then the captcha, then LoginPresenter.encryptAndLogin. WeChat login sends an auth
 * request and receives the SendAuth.Resp through EventBus, which is registered only between
 * onStart and onStop. Both paths land in onLoginSuccess, which either hands the token to a
 * configured listener or opens the site list. This screen finishes when the site list returns.
 */
package com.test.sdklibrary.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;

import com.ixvoro.android.verify.Verify;
import com.ixvoro.android.verify.VerifyConfig;
import com.ixvoro.android.verify.VerifyRes;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.test.sdklibrary.ResLayouts;
import com.test.sdklibrary.config.SdkConfigurator;
import com.test.sdklibrary.config.UcConstants;
import com.test.sdklibrary.databinding.ActivityUcLoginBinding;
import com.test.sdklibrary.net.model.request.UcLoginReqModel;
import com.test.sdklibrary.net.model.request.UcWechatLoginReqModel;
import com.test.sdklibrary.net.model.response.UcLoginResModel;
import com.test.sdklibrary.storage.UcSpConfig;
import com.test.sdklibrary.ui.netWork.NetWorkDetectionActivity;
import com.test.sdklibrary.ui.siteList.UcSiteListActivity;
import com.test.sdklibrary.ui.widget.SimpleTextWatcher;
import com.test.sdklibrary.ui.widget.WaitingView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UcLoginActivity extends AppCompatActivity implements LoginView {

    private ActivityUcLoginBinding binding;
    private LoginPresenter presenter;
    private IWXAPI wxApi;
    private WaitingView loadingDialog;
    /**
     * Millisecond timestamps for the 2000 ms debounce on the login and WeChat buttons. They start
     * at zero, so the first click always passes.
     */
    private long lastClickTime;
    private long lastWxClickTime;
    /**
     * Only onEventMainThread reads and writes this; it drops repeated successful WeChat responses
     * within 1000 ms.
     */
    private volatile long lastAuthTime;//上次认证时间戳

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, ResLayouts.activity_uc_login);
        presenter = new LoginPresenter(this);

        // The client is created and registered with the same product id before any sendReq call.
        wxApi = WXAPIFactory.createWXAPI(this, UcConstants.productId);
        wxApi.registerApp(UcConstants.productId);

        loadingDialog = new WaitingView(this);

        // A positive environment value is used directly as a drawable resource id for the logo.
        if (UcConstants.environment > 0) {
            binding.logoImageView.setImageResource(UcConstants.environment);
        }

        binding.userNameEditText.setText(UcSpConfig.getInstance().getUsername());
        // Puts the cursor after the restored username. This is skipped for an empty name and when
        // the field holds more than 30 characters.
        if (!TextUtils.isEmpty(UcSpConfig.getInstance().getUsername()) && (binding.userNameEditText.length() <= 30)) {
            binding.userNameEditText.setSelection(UcSpConfig.getInstance().getUsername().length());
        }
        // The text watchers are not attached yet (bindListeners runs later), so restoring saved
        // text here shows no validation toasts.
        binding.passwordEditText.setText(UcSpConfig.getInstance().getPassword());

        binding.displayPasswordCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            binding.passwordEditText.setTransformationMethod(isChecked ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
        });

        binding.loginButton.setOnClickListener(v -> {
            // Example: a click 1500 ms after the last accepted one only toasts and does not reset
            // the timer, so the window is always measured from the last accepted click.
            if (System.currentTimeMillis() - lastClickTime > 2000) {
                lastClickTime = System.currentTimeMillis();
                showVerify();
            } else {
                Toast.makeText(this, "您点击太快了", Toast.LENGTH_SHORT).show();
            }
        });
        bindListeners();
        // Sets the first enabled state from the restored text, since no watcher has fired.
        updateLoginButton();

        binding.wechatImageView.setOnClickListener(v -> {
            if (System.currentTimeMillis() - lastWxClickTime > 2000) {
                lastWxClickTime = System.currentTimeMillis();
                if (wxApi.isWXAppInstalled()) {
                    // Requests WeChat authorization; the result comes back later as a
                    // SendAuth.Resp posted on EventBus to onEventMainThread.
                    final SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "zcjb_app";
                    wxApi.sendReq(req);
                } else {
                    openNoWxPage();
                    Toast.makeText(this, "您未安装微信，无法绑定", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "您点击太快了", Toast.LENGTH_SHORT).show();
            }
        });
        //注册应用
        binding.registerTextView.setOnClickListener(view -> launchWxMiniProgram());
        binding.problemTextView.setOnClickListener(view -> {
            Intent intent = new Intent(this, NetWorkDetectionActivity.class);
            startActivity(intent);
        });
    }

    private void openNoWxPage() {
        Intent intent = new Intent(this, NoWxActivty.class);
        startActivity(intent);
    }

    private void launchWxMiniProgram() {
        if (wxApi.isWXAppInstalled()) {
            System.out.println("UcLoginTag:miniProgramRegister");
            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
            req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序的原始id
            req.miniprogramType = UcConstants.debugMode ? 2 : 0;//拉起小程序的类型    0-正式版  1-测试版  2-体验版
            wxApi.sendReq(req);
        } else {
            Toast.makeText(this, "您未安装微信，无法跳转", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onLoginSuccess(UcLoginResModel model, boolean isAccountLogin) {
        hideLoading();
        if (model == null) {
            return;
        }
        if (isAccountLogin) {
            //账号密码登录时缓存账号密码
            UcSpConfig.getInstance().saveUsername(binding.userNameEditText.getText().toString().trim());
            UcSpConfig.getInstance().savePassword(binding.passwordEditText.getText().toString().trim());
        }
        UcSpConfig.getInstance().saveUserCode(model.bestUserName);

        // With appId equal to LINK, the token goes straight to the listener and no site list is
        // shown. A missing listener or an empty token only toasts and leaves this screen open.
        if (TextUtils.equals(UcConstants.appId, "LINK")) {
            if (SdkConfigurator.getInstance().ticketResponseListener != null) {
                if (!TextUtils.isEmpty(model.token)) {
                    SdkConfigurator.getInstance().ticketResponseListener.onTicketResponse(model.token, this);
                } else {
                    Toast.makeText(this, "token为空", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "请设置setOnTicketResponseListener", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Otherwise the token, user name and sites go to UcSiteListActivity. The sites are
            // copied into an ArrayList because the extra needs one, and they are left out when
            // authList is null.
            Intent intent = new Intent(this, UcSiteListActivity.class);
            intent.putExtra("authToken", model.token);
            intent.putExtra("user_name", model.bestUserName);
            if (model.authList != null) {
                intent.putParcelableArrayListExtra("site_list", new ArrayList<>(model.authList));
            }
            // Request code 10010 is never checked on return; onActivityResult finishes this screen
            // for any result.
            startActivityForResult(intent, 10010);
        }

    }

    @Override
    public void onLoginFailed(String code, String msg) {
        hideLoading();
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        if (TextUtils.equals(code, String.valueOf(40001))) {
            launchWxMiniProgram();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        finish();
    }

    /**
     * Returns false for empty text or text containing any space. With silent set, no toast is
     * shown and focus does not move, which suits callers that only need the button state.
     */
    private boolean checkUsername(CharSequence username, boolean silent) {
        if (TextUtils.isEmpty(username)) {
            if (!silent) {
                Toast.makeText(this, "请输入用户名", Toast.LENGTH_SHORT).show();
                binding.userNameEditText.requestFocus();
            }
            return false;
        }

        if (username.toString().contains(" ")) {
            if (!silent) {
                Toast.makeText(this, "用户名错误，不能含有空格", Toast.LENGTH_SHORT).show();
                binding.userNameEditText.requestFocus();
            }
            return false;
        }

        return true;
    }

    private boolean checkPassword(CharSequence password, boolean silent) {
        if (TextUtils.isEmpty(password)) {
            if (!silent) {
                Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
                binding.passwordEditText.requestFocus();
            }
            return false;
        }
        if (password.toString().contains(" ")) {
            if (!silent) {
                Toast.makeText(this, "密码错误，不能含有空格", Toast.LENGTH_SHORT).show();
                binding.passwordEditText.requestFocus();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back always finishes with result code -2, which differs from RESULT_OK (-1) and
        // RESULT_CANCELED (0).
        setResult(-2);
        finish();
    }

    /**
     * Each edit validates with toasts and focus changes, so clearing a field toasts at once. The
     * button state is then refreshed silently.
     */
    private void bindListeners() {
        binding.userNameEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            protected void onTextChange(CharSequence s) {
                checkUsername(s, false);
                updateLoginButton();
            }
        });
        binding.passwordEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            protected void onTextChange(CharSequence s) {
                checkPassword(s, false);
                updateLoginButton();
            }
        });
    }

    private void updateLoginButton() {
        if (checkUsername(binding.userNameEditText.getText().toString(), true)
                && checkPassword(binding.passwordEditText.getText().toString(), true)) {
            binding.loginButton.setEnabled(true);
        } else {
            binding.loginButton.setEnabled(false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendAuth.Resp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                System.out.println("aaaa:ErrCode.ERR_OK_out" + System.currentTimeMillis() + ":" + lastAuthTime);
                if (System.currentTimeMillis() - lastAuthTime > 1000) {
                    lastAuthTime = System.currentTimeMillis();
                    System.out.println("aaaa:ErrCode.ERR_OK_in" + lastAuthTime);
                    showLoading();
                    Toast.makeText(this, "授权成功！", Toast.LENGTH_SHORT).show();
                    //使用微信授权code登录
                    UcWechatLoginReqModel model = new UcWechatLoginReqModel();
                    // Same mapping as account login: appName takes appSecret and accountType takes
                    // appId.
                    model.appName = UcConstants.appSecret;
                    model.accountType = UcConstants.appId;
                    model.wxCode = baseResp.code;
                    presenter.loginByWechat(model);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消授权", Toast.LENGTH_SHORT).show();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //授权被拒绝
                Toast.makeText(this, "您已拒绝授权", Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(this, "异常返回", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onStart() {
        // The subscriber is registered in onStart and removed in onStop, so WeChat responses are
        // only delivered while the screen is started.
        EventBus.getDefault().register(this);
        super.onStart();
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    private void showLoading() {
        loadingDialog.show();
    }

    private void hideLoading() {
        loadingDialog.hide();
    }

    /**
     * Opens the captcha dialog and observes its result with this activity as lifecycle owner. Only
     * a result with a non-empty code goes on to login; any other result is just logged.
     */
    private void showVerify() {
        //增加验证码校验
        VerifyConfig verifyConfig = new VerifyConfig()
                .setDebug(UcConstants.debugMode)
                .setLoggable(UcConstants.debugMode)
                .setVerifyType("rotate_pic")
                .setAppKey(UcConstants.channelId);
        Verify.show(getSupportFragmentManager(), verifyConfig).observe(this, new Observer<VerifyRes>() {
            @Override
            public void onChanged(VerifyRes verifyRes) {
                if (!TextUtils.isEmpty(verifyRes.code)) {
                    System.out.println("UcLoginTag:VerifyRes");
                    loginWithVerify(verifyRes);
                }
                System.out.println("UcLoginTag:" + verifyRes.code + ":" + verifyRes.validate + ":" + verifyRes.instanceId);
            }
        });
    }

    private void loginWithVerify(VerifyRes verifyRes) {
        showLoading();
        // The stored session is cleared before each account login attempt.
        UcSpConfig.getInstance().saveSession("");
        UcLoginReqModel model = new UcLoginReqModel();
        // Trimmed field values go into the request, and the presenter encrypts bestId and
        // userPassword before sending.
        model.bestId = binding.userNameEditText.getText().toString().trim();
        model.userPassword = binding.passwordEditText.getText().toString().trim();
        model.accountType = UcConstants.appId;
        model.validate = verifyRes.validate;
        model.code = verifyRes.code;
        model.instanceId = verifyRes.instanceId;
        model.appName = UcConstants.appSecret;
        presenter.encryptAndLogin(model);
    }

}
