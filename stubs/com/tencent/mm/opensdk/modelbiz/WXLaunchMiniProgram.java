// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk): request to open a mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public final class WXLaunchMiniProgram {

    private WXLaunchMiniProgram() {
    }

    public static class Req extends BaseReq {
        /**
         * Original id of the mini program.
         */
        public String userName;
        /**
         * 0 release, 1 test, 2 preview.
         */
        public int miniprogramType;
    }
}
