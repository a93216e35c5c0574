// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk). WeChat itself is simulated here: the
// system property wechat.installed ("true"/"false", default false) says whether it is on the
// device. When it is, a sign-in request is approved at once: the app's
// "<packageName>.wxapi.WXEntryActivity" is started with a new one-time code and the request's
// state, which handleIntent hands to the activity's IWXAPIEventHandler; a mini-program request is
// sent to the WeChat package as an intent.
package com.tencent.mm.opensdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    private static class WXApi implements IWXAPI {
        private static final String WECHAT_PACKAGE = "com.tencent.mm";
        private static final String EXTRA_ERR_CODE = "wx_err_code";
        private static final String EXTRA_CODE = "wx_auth_code";
        private static final String EXTRA_STATE = "wx_auth_state";

        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            return isWXAppInstalled();
        }

        @Override
        public boolean isWXAppInstalled() {
            return Boolean.parseBoolean(System.getProperty("wechat.installed", "false"));
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!isWXAppInstalled()) {
                return false;
            }
            Intent intent = new Intent();
            if (req instanceof SendAuth.Req) {
                String packageName = context.getPackageName();
                intent.setComponent(new ComponentName(packageName, packageName + ".wxapi.WXEntryActivity"))
                        .putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK)
                        .putExtra(EXTRA_CODE, "wx-" + UUID.randomUUID().toString().replace("-", ""))
                        .putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            } else if (req instanceof WXLaunchMiniProgram.Req) {
                WXLaunchMiniProgram.Req launch = (WXLaunchMiniProgram.Req) req;
                intent.setAction(Intent.ACTION_VIEW).setPackage(WECHAT_PACKAGE)
                        .putExtra("userName", launch.userName)
                        .putExtra("miniprogramType", launch.miniprogramType);
            } else {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_COMM);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
