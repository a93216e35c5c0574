/*
 * Callbacks through which LoginPresenter reports login results to its screen.
 */
package com.test.sdklibrary.ui.login;

import com.test.sdklibrary.ui.base.Model;
import com.test.sdklibrary.net.model.response.UcLoginResModel;

public interface LoginView extends Model {

    void onLoginSuccess(UcLoginResModel model, boolean isAccountLogin);

    void onLoginFailed(String code, String msg);
}
