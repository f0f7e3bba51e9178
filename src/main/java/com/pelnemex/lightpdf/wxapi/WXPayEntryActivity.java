/*
 * Handles WeChat responses by letting the base class run its payment callbacks first, then logging
 * the response fields and closing the screen once a payment response arrives.
 */
package com.pelnemex.lightpdf.wxapi;

import android.util.Log;

import com.pelnemex.payment.ui.activity.WXPayEntryBaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * 微信支付回调页面
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {
    private String TAG = WXPayEntryActivity.class.getSimpleName();

    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
        Log.d(TAG, "onPayFinish, errCode = " + baseResp.errCode);
        Log.d(TAG, "onPayFinish, errStr = " + baseResp.errStr);
        Log.d(TAG, "onPayFinish, openId = " + baseResp.openId);
        Log.d(TAG, "onPayFinish, transaction = " + baseResp.transaction);
        Log.d(TAG, "onPayFinish, type = " + baseResp.getType());

        // Only payment responses finish the activity; responses of any other type leave it open.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            finish();
        }
    }

}
