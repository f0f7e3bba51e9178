/*
 * Calls the page's JavaScript bridge directly, as the page would, on the launcher built by
 * LauncherTestBase. It then checks what the Android side did: app info returned as JSON,
 * connectivity flags read from the active network, started Intents, loaded asset URLs, the log
 * file and the kept user. Robolectric shadows supply the network state, WebView history and toasts
 * that the bridge reads or produces. Each test starts signed out, so the login tests see only the
 * user they set.
 */
package com.pelnemex.lightpdf.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.paroz.barnert.R;
import com.pelnemex.lightpdf.c.UserInfoManager;
import com.pelnemex.lightpdf.storage.StorageUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1-3 of the bridge: app info, network, browser, page jumps, log lines, the page's user. */
public class JsBridgeTest extends LauncherTestBase {

    /**
     * A login payload with both tokens and a user object; the tests read identity_token and
     * user.email back from what is kept.
     */
    private static final String LOGIN = "{\"api_token\":\"at1\",\"identity_token\":\"it1\","
            + "\"user\":{\"id\":\"7\",\"email\":\"ann@example.com\"}}";

    @Test
    public void appInfoNamesTheAppVersionAndChannel() throws Exception {
        // getAppInfo returns JSON text, and only the name, version and channel keys are checked.
        JSONObject info = new JSONObject(page.getAppInfo());
        assertEquals("PDF Converter", info.getString("appName"));
        assertEquals("1.0.0", info.getString("version"));
        assertEquals("official", info.getString("appChannel"));
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each state is set as the active network before asking. Wifi makes both flags true,
        // mobile keeps the connection but not wifi, and no active network means not connected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(page.isNetConnect());
        assertTrue(page.isWifiConnect());
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(page.isNetConnect());
        assertFalse(page.isWifiConnect());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(page.isNetConnect());
    }

    @Test
    public void openBrowserViewsTheUrl() {
        page.onOpenBrowser("https://example.com/help");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
    }

    @Test
    public void webJumpLoadsTheAssetPage() {
        // With the first argument empty, "home", "files" and "id=3" become the URL below: the
        // asset folder, the route after #, then lang=en ahead of the given query.
        page.onWebJump("", "home", "files", "id=3");
        // The load is checked only after the main looper is idled.
        idle();
        assertEquals("file:///android_asset/home/index.html#files?lang=en&id=3", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backToNativeGoesBackInThePage() {
        // With no history the WebView is not asked to go back. Once two entries exist, one call
        // makes exactly one go-back.
        page.onBackToNative();
        idle();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).pushEntryToHistory("file:///android_asset/home/index.html");
        shadowOf(webView).pushEntryToHistory("file:///android_asset/home/index.html#files");
        page.onBackToNative();
        idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void savedLogLineLandsInTheLogFile() throws Exception {
        page.onSaveLog("page opened files");
        String logs = "";
        // The line lands in some file under StorageUtil.logPath, so all files there are read and
        // joined before searching. The line carries the WebInterface tag and the method name.
        for (File file : new File(StorageUtil.logPath).listFiles()) {
            logs += new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        assertTrue(logs.contains("D/WebInterface: onSaveLog: page opened files"));
    }

    @Test
    public void pageLoginIsKeptGivenBackAndCleared() throws Exception {
        // onLogin keeps the user in UserInfoManager, and getData gives it back to the page under
        // userInfo.
        page.onLogin(LOGIN);
        assertEquals("it1", UserInfoManager.getInstance().getCurrentUser().getIdentity_token());
        assertEquals("ann@example.com", new JSONObject(page.getData()).getJSONObject("userInfo").getString("email"));

        // onDataChanged also takes a full payload and replaces the kept user; here only the email
        // differs.
        page.onDataChanged(LOGIN.replace("ann@", "bob@"));
        assertEquals("bob@example.com", UserInfoManager.getInstance().getCurrentUser().getUserInfo().getEmail());

        page.onLogout();
        // After logout no user is kept, and getData returns an empty string instead of JSON.
        assertNull(UserInfoManager.getInstance().getCurrentUser());
        assertEquals("", page.getData());
    }

    @Test
    public void emptyLoginDataShowsTheHelpToast() {
        // A payload without tokens or a user keeps no user and shows help_text as a toast; an
        // empty string passed to onDataChanged shows the same toast.
        page.onLogin("{}");
        assertEquals(activity.getString(R.string.help_text), toast());
        assertNull(UserInfoManager.getInstance().getCurrentUser());
        page.onDataChanged("");
        assertEquals(activity.getString(R.string.help_text), toast());
    }
}
