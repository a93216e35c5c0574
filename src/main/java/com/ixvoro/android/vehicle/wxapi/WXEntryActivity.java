/*
 * Receives the WeChat SDK's callbacks. onCreate and onNewIntent give each intent to an IWXAPI
 * built with UcConstants.productId, which then calls onReq or onResp on this page. Only SendAuth
 * sign-in responses are posted on the default EventBus. The page finishes after either callback,
 * and at once when handleIntent reports that the intent is not one it handles.
 */
package com.ixvoro.android.vehicle.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.test.sdklibrary.config.UcConstants;

import org.greenrobot.eventbus.EventBus;

/**
 * Entry WeChat starts with its answers; a sign-in answer goes to the login SDK over EventBus.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, UcConstants.productId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this delivery rather than the one that started
        // the page.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            EventBus.getDefault().post(resp);
        }
        finish();
    }
}
