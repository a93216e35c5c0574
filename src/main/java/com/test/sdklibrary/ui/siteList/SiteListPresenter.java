/*
 * Presenter for the site list screen: chooseSite sends the request through helper, passing a
 * successful result to the model's onTicket as a ticket and an error's code and message to
 * onFailure.
 */
package com.test.sdklibrary.ui.siteList;

import com.test.sdklibrary.http.UcAuthRepository;
import com.test.sdklibrary.net.model.request.ChooseSiteReqModel;
import com.test.sdklibrary.ui.base.BasePresenter;

public class SiteListPresenter extends BasePresenter<SiteListView> {
    public SiteListPresenter(SiteListView model) {
        super(model);
    }

    public void chooseSite(ChooseSiteReqModel reqModel) {
        helper.chooseSite(reqModel, new UcAuthRepository.ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                getModel().onTicket(result);
            }

            @Override
            public void onError(String code, String error) {
                getModel().onFailure(code, error);
            }
        });
    }
}
