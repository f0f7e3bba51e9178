// Stand-in for the DingTalk share SDK's sign-in answer, read from the Intent DingTalk sends back.
package com.android.dingtalk.share.ddsharemodule.message;

import android.os.Bundle;

public class SendAuthResp {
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
