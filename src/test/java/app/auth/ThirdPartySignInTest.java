/*
 * Drives the login screen under Robolectric through Google, Facebook, WeChat and DingTalk sign-in.
 * In each test the sign-in first fails or is refused, then succeeds, and the test checks the
 * toasts, the loading view, the started intents and the user finally kept. Google and Facebook
 * answer through the result of the request their tap started. WeChat and DingTalk answer by
 * creating their entry activities with the SDK's extras. Installed apps are faked on the shadow
 * package manager and network loss on the shadow ConnectivityManager.
 */
package app.auth;

import static com.android.dingtalk.share.ddsharemodule.message.SendAuth.Req.SUPPORT_VERSION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;

import com.paroz.barnert.R;
import com.pelnemex.account.AccountTestBase;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.lightpdf.bean.User;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.lightpdf.ddshare.DDShareActivity;
import com.pelnemex.lightpdf.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Locale;

import app.constant.ThirdPartyConfig;

/** Each sign-in from the login screen's icon, through the sign-in app's answer, to the kept user. */
public class ThirdPartySignInTest extends AccountTestBase {

    @Test
    public void googleSignInAfterACancel() throws Exception {
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        IntentForResult request = tap(activity, R.id.iv_google);
        // Google sign-in is expected to start for a result with request code 100, carrying the
        // configured server client id.
        assertEquals(100, request.requestCode);
        assertEquals(ThirdPartyConfig.googleClientId, request.intent.getStringExtra("serverClientId"));

        // The user backs out of Google's account chooser (SIGN_IN_CANCELLED).
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED,
                new Intent().putExtra("googleSignInStatus", 12501));
        idle();
        // The expected toast is the fail text with the status code appended, here 12501.
        assertEquals(string(activity, R.string.account_login_fail) + "12501", toast());
        assertEquals(View.GONE, loading(activity));

        // A second tap must start a new request. tap sleeps past the throttle so this tap is not
        // swallowed.
        request = tap(activity, R.id.iv_google);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-1").putExtra("email", "gail@gmail.com").putExtra("idToken", "eyJ.g"));
        // Checked before await, so the loading view must already be showing once the answer is
        // handled.
        assertEquals(View.VISIBLE, loading(activity));
        await(() -> keptUser() != null);
        // The expected nickname is the Google email.
        assertEquals("gail@gmail.com", keptUser().getUserInfo().getNickname());
        assertEquals(View.GONE, loading(activity));
        // The screen is expected to close only after a delay: 600 ms after the user is kept, it
        // must be finishing.
        later(600);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void facebookSignInAfterACancel() throws Exception {
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // tv_right is clicked first, as in the DingTalk test, so the icon is also exercised after
        // that click.
        click(activity, R.id.tv_right);
        IntentForResult request = tap(activity, R.id.iv_facebook);
        // Facebook sign-in is expected to start an Intent aimed at the Facebook app's package, for
        // a result.
        assertEquals("com.facebook.katana", request.intent.getPackage());

        // A cancel with no data Intent. The expected toast ends in -1.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(string(activity, R.string.account_login_fail) + "-1", toast());

        request = tap(activity, R.id.iv_facebook);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK,
                new Intent().putExtra("user_id", "fb-7").putExtra("access_token", "EAAB7"));
        assertEquals(View.VISIBLE, loading(activity));
        await(() -> keptUser() != null);
        // Here the expected nickname is the Facebook user_id.
        assertEquals("fb-7", keptUser().getUserInfo().getNickname());
        assertEquals(View.GONE, loading(activity));
    }

    @Test
    public void weChatSignInOnTheChinaScreen() throws Exception {
        // The Chinese locale and an installed WeChat are both set up before the screen opens, and
        // the WeChat icon is tapped on that screen.
        Locale.setDefault(Locale.CHINA);
        install("com.tencent.mm", 1);
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // WeChat is started as a plain activity, not for a result, so nextStarted returns its
        // Intent.
        Intent sent = tapAndSend(activity, R.id.iv_wechat);
        assertEquals("com.tencent.mm", sent.getPackage());
        // The auth request's scope travels in this OpenSDK extra.
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));

        // WeChat answers a refusal to the app's entry page, which closes at once.
        assertTrue(weChatAnswers(activity, -2, null).isFinishing());
        assertEquals(string(activity, R.string.account_login_fail) + "-2", toast());

        tapAndSend(activity, R.id.iv_wechat);
        // server.weChatCode gives a code the test's server answers for. The user it yields is
        // expected to have the given value as nickname.
        weChatAnswers(activity, 0, server.weChatCode("wx-open-1"));
        assertEquals(View.VISIBLE, loading(activity));
        await(() -> keptUser() != null);
        assertEquals("wx-open-1", keptUser().getUserInfo().getNickname());
        assertEquals(View.GONE, loading(activity));
    }

    @Test
    public void dingTalkSignInOnThePasswordScreen() throws Exception {
        Locale.setDefault(Locale.CHINA);
        // Installed at exactly SUPPORT_VERSION, which must be accepted.
        // withoutTheAppNoSignInStarts checks that one version lower is refused.
        install("com.alibaba.android.rimet", SUPPORT_VERSION);
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        click(activity, R.id.tv_right);
        Intent sent = tapAndSend(activity, R.id.iv_dingtalk);
        assertEquals("com.alibaba.android.rimet", sent.getPackage());
        // The scope is read from DingTalk's own extra key.
        assertEquals("sns_login", sent.getStringExtra("_dd_auth_scope"));

        // The user refuses in DingTalk; the next time they agree.
        assertTrue(dingTalkAnswers(activity, -2, null).isFinishing());
        assertEquals(string(activity, R.string.account_login_fail) + "-2", toast());
        tapAndSend(activity, R.id.iv_dingtalk);
        dingTalkAnswers(activity, 0, server.dingTalkCode("dd-ann"));
        assertEquals(View.VISIBLE, loading(activity));
        await(() -> keptUser() != null);
        assertEquals(View.GONE, loading(activity));
        later(600);
        assertTrue(activity.isFinishing());
        // The first DingTalk account's id, kept to compare with a later sign-in.
        String ann = keptUser().getUserInfo().getId();
        assertEquals("dd-ann", keptUser().getUserInfo().getNickname());

        // Another DingTalk user is another account; the first one again is the same account.
        assertEquals("dd-bob", dingTalkSignIn(server.dingTalkCode("dd-bob")).getNickname());
        assertEquals(ann, dingTalkSignIn(server.dingTalkCode("dd-ann")).getId());
    }

    @Test
    public void withoutNetworkNoSignInStarts() throws Exception {
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        // The network is removed after the screen opens, so the next taps must only show a toast.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapOnly(activity, R.id.iv_google);
        assertEquals(string(activity, R.string.account_not_net), toast());
        tapOnly(activity, R.id.iv_facebook);
        assertEquals(string(activity, R.string.account_not_net), toast());
        // Neither tap started an activity for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        Locale.setDefault(Locale.CHINA);
        install("com.tencent.mm", 1);
        // A new screen is opened under the Chinese locale with WeChat installed, and the network
        // is removed again before its WeChat icon is tapped.
        activity = open(AccountLoginActivity.class, null);
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tapOnly(activity, R.id.iv_wechat);
        assertEquals(string(activity, R.string.account_not_net), toast());
        // nextStarted also covers WeChat's plain start, which getNextStartedActivityForResult
        // would not see.
        assertNull(nextStarted(activity));
    }

    @Test
    public void withoutTheAppNoSignInStarts() throws Exception {
        Locale.setDefault(Locale.CHINA);
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        tapOnly(activity, R.id.iv_wechat);
        // No app is installed, so each icon shows its not-installed toast. The expected texts are
        // fixed Chinese strings, not resources.
        assertEquals("未检测到微信客户端", toast());
        tapOnly(activity, R.id.iv_dingtalk);
        assertEquals("未检测到钉钉客户端", toast());
        // One version below SUPPORT_VERSION must give the version-too-low toast and still start
        // nothing.
        install("com.alibaba.android.rimet", SUPPORT_VERSION - 1);
        tapOnly(activity, R.id.iv_dingtalk);
        assertEquals("钉钉版本过低，不支持登录授权", toast());
        assertNull(nextStarted(activity));
    }

    /** Taps a sign-in icon after the click throttle's second has passed. */
    private static void tapOnly(Activity activity, int id) throws InterruptedException {
        // 1100 ms clears the one-second throttle with 100 ms to spare. Every tap in these tests
        // goes through here, so each tap costs over a second of real time.
        Thread.sleep(1100);
        click(activity, id);
    }

    private static IntentForResult tap(Activity activity, int id) throws InterruptedException {
        tapOnly(activity, id);
        // Takes the newest for-result start off the shadow's list. It is null when the tap started
        // none.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private static Intent tapAndSend(AccountLoginActivity activity, int id) throws InterruptedException {
        tapOnly(activity, id);
        return nextStarted(activity);
    }

    /** WeChat's answer, written as the OpenSDK writes it. */
    private static WXEntryActivity weChatAnswers(Activity activity, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        Bundle bundle = new Bundle();
        // toBundle writes the fields under the extra names the OpenSDK uses, so WXEntryActivity
        // reads them as it would read a real WeChat answer.
        resp.toBundle(bundle);
        Intent answer = new Intent(activity, WXEntryActivity.class).putExtras(bundle);
        // The activity is only created, so whatever the entry page does with the answer must
        // happen during create for the isFinishing checks to pass.
        return Robolectric.buildActivity(WXEntryActivity.class, answer).create().get();
    }

    /** Signs in from a new login screen with DingTalk's answer carrying the code; the kept user. */
    private static User dingTalkSignIn(String code) throws Exception {
        // Cleared first so await waits for this sign-in's user, not the one kept before.
        UserInfoManager.getInstance().clearUser();
        AccountLoginActivity activity = open(AccountLoginActivity.class, null);
        click(activity, R.id.tv_right);
        tapAndSend(activity, R.id.iv_dingtalk);
        dingTalkAnswers(activity, 0, code);
        await(() -> keptUser() != null);
        return keptUser().getUserInfo();
    }

    private static DDShareActivity dingTalkAnswers(Activity activity, int errCode, String code) {
        // DingTalk's answer is built from its raw extras: the error code and the auth code.
        Intent answer = new Intent(activity, DDShareActivity.class).putExtra("_dd_errcode", errCode)
                .putExtra("_dd_auth_code", code);
        return Robolectric.buildActivity(DDShareActivity.class, answer).create().get();
    }

    private static int loading(Activity activity) {
        // The visibility of cl_loading, compared in the tests with View.VISIBLE or View.GONE.
        return activity.findViewById(R.id.cl_loading).getVisibility();
    }

    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Registers the package on the application's shadow package manager, so the login code
        // sees the app installed at the given versionCode.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
