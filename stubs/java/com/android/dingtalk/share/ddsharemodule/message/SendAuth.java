// Stand-in for the DingTalk share SDK's sign-in request and answer, carried in the Intents' extras.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class SendAuth {

    public static class Req {
        public static final int SUPPORT_VERSION = 20160101;

        public String scope;
        public String state;

        /** The API version the request needs. */
        public int getSupportVersion() {
            return SUPPORT_VERSION;
        }

        public void toBundle(Bundle bundle) {
            bundle.putString("_dd_auth_scope", scope);
            bundle.putString("_dd_auth_state", state);
        }
    }

    /** The answer, read from the Intent DingTalk sends back. */
    public static class Resp {
        public static final int ERR_OK = 0;

        public int mErrCode;
        public String mErrStr;
        public String code;
        public String state;

        public void fromBundle(Bundle bundle) {
            mErrCode = bundle.getInt("_dd_errcode");
            mErrStr = bundle.getString("_dd_errstr");
            code = bundle.getString("_dd_auth_code");
            state = bundle.getString("_dd_auth_state");
        }
    }
}
