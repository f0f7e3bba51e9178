package com.pelnemex.lightpdf.wxapi;

import com.pelnemex.auth.ui.activity.WXEntryBaseActivity;

/**
 * 微信登录相关回调
 */
public class WXEntryActivity extends WXEntryBaseActivity {

}
