/*
 * Runs the two login flows and reports each outcome to the LoginView. Account login first fetches
 * a public key, then encrypts the user id and password into the same request object, then posts
 * it. WeChat login posts the authorization code directly. Both success paths call onLoginSuccess
 * with a flag that says whether credentials came from the account form. Every error path,
 * including a null key, ends in onLoginFailed.
 */
package com.test.sdklibrary.ui.login;

import com.ixvoro.android.encrypt.Rsa;
import com.test.sdklibrary.http.UcAuthRepository;
import com.test.sdklibrary.net.model.request.UcLoginReqModel;
import com.test.sdklibrary.net.model.request.UcWechatLoginReqModel;
import com.test.sdklibrary.net.model.response.UcLoginResModel;
import com.test.sdklibrary.ui.base.BasePresenter;

public class LoginPresenter extends BasePresenter<LoginView> {

    public LoginPresenter(LoginView model) {
        super(model);
    }

    public void loginByAccount(UcLoginReqModel reqModel) {
        helper.loginByBestAccount(reqModel, new UcAuthRepository.ResultCallback<UcLoginResModel>() {
            @Override
            public void onSuccess(UcLoginResModel response) {
                // true lets the view cache the typed username and password; the WeChat path passes
                // false.
                getModel().onLoginSuccess(response, true);
            }

            @Override
            public void onError(String code, String message) {
                getModel().onLoginFailed(code, message);
            }
        });
    }

    public void loginByWechat(UcWechatLoginReqModel reqModel) {
        helper.loginByWechat(reqModel, new UcAuthRepository.ResultCallback<UcLoginResModel>() {

            @Override
            public void onSuccess(UcLoginResModel response) {
                getModel().onLoginSuccess(response, false);
            }

            @Override
            public void onError(String code, String message) {
                getModel().onLoginFailed(code, message);
            }
        });
    }

    /**
     * The caller's request is changed in place, so after the key arrives its bestId and
     * userPassword no longer hold plaintext.
     */
    public void encryptAndLogin(UcLoginReqModel reqModel) {
        helper.fetchPublicKey(new UcAuthRepository.ResultCallback<String>() {
            @Override
            public void onSuccess(String publicKey) {
                if (publicKey != null) {
                    // Carriage returns and line feeds are removed from the encrypted text, so each
                    // field is sent as a single-line string.
                    reqModel.bestId = Rsa.encrypt(reqModel.bestId, publicKey).replace("\r", "").replace("\n", "");
                    reqModel.userPassword = Rsa.encrypt(reqModel.userPassword, publicKey).replace("\r", "").replace("\n", "");
                    loginByAccount(reqModel);
                } else {
                    // A success callback with a null key counts as a failure, reported with the
                    // local code -1.
                    getModel().onLoginFailed("-1", "获取公钥失败");
                }
            }

            @Override
            public void onError(String code, String message) {
                getModel().onLoginFailed(code, message);
            }
        });
    }
}
