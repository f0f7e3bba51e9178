/*
 * Tests how AppsFlyerHelper handles conversion data delivered through AppsFlyerLib. The helper
 * reports a media source to its listener, caches it under "MediaSourceCache" in the
 * "AppsflyerConfig" preferences, and writes it to a file under Download through MediaStore, where
 * it survives cleared preferences. Setup first waits for app startup to have handed the
 * application to the SDK. It then mounts external storage, registers a MediaStore provider, resets
 * recorded SDK events and attaches a listener that collects into sources. The tests read the SDK's
 * recorded fields and poll with waitFor for results that arrive after the call returns.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.MediaStore;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.media.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    /**
     * A singleton shared by every test, which is why setup clears its events and a test clears its
     * settings before asserting on them.
     */
    private final AppsFlyerLib sdk = AppsFlyerLib.getInstance();
    /**
     * Copy-on-write, because waitFor reads the size while the listener may be adding from another
     * thread.
     */
    private final List<String> sources = new CopyOnWriteArrayList<>();
    private Application app;
    private SharedPreferences prefs;
    /** The media-source file the helper keeps in Download through MediaStore. */
    private File file;

    @Before
    public void waitForTheAppsStart() {
        app = RuntimeEnvironment.getApplication();
        // Startup initialises the SDK, possibly later than the test begins. Waiting until it
        // tracks this application ensures the keys asserted in the tests are already set.
        waitFor(() -> sdk.trackedApplication == app);
        prefs = app.getSharedPreferences("AppsflyerConfig", 0);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without this provider, the helper's MediaStore writes into Download would have no
        // provider to reach.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // The helper's file, read back directly by fileText.
        file = new File(Environment.getExternalStorageDirectory(), "Download/system_config/system_barnert");
        // Drops events recorded during startup or by an earlier test, so assertions see only this
        // test's events.
        sdk.events.clear();
        AppsFlyerHelper.getInstance().setMediaSourceListener(sources::add);
    }

    @Test
    public void appStartsTrackingAndAFirstInstallConversionIsFoundInDownloadAfterAReinstall() {
        assertEquals("barnertAfDevKey", sdk.initKey);
        assertEquals("barnertAfDevKey", sdk.trackingKey);

        // On a first launch with an ad set id, it is the ad set id, not the media source, that is
        // reported, cached and written to the file.
        sdk.deliverConversionData(data(true, "googleadwords_int", "adset-7"));

        // A first launch records exactly one event, with empty values.
        assertEquals(List.of("af_first_install{}"), sdk.events);
        assertEquals(List.of("adset-7"), sources);
        assertEquals("adset-7", prefs.getString("MediaSourceCache", null));
        waitFor(() -> "adset-7".equals(fileText()));

        // A reinstall: the app's preferences are gone, the file in Download is not.
        prefs.edit().clear().commit();
        // The preferences are now empty and the data carries no source, so the second report can
        // only come from the file, and it arrives later.
        sdk.deliverConversionData(data(false, null, null));
        waitFor(() -> sources.size() == 2);
        assertEquals("adset-7", sources.get(1));
    }

    @Test
    public void laterLaunchUsesMediaSourceOrFallsBackToTheCache() {
        // A later launch with a media source reports that source and ignores the empty ad set id.
        sdk.deliverConversionData(data(false, "tiktok", ""));
        // A later launch with no source falls back to the cached value, so the same source is
        // reported twice.
        sdk.deliverConversionData(data(false, null, null));

        assertEquals(List.of("tiktok", "tiktok"), sources);
        assertEquals("tiktok", prefs.getString("MediaSourceCache", null));
        // Only a first launch records an event.
        assertTrue(sdk.events.isEmpty());
        waitFor(() -> "tiktok".equals(fileText()));
    }

    @Test
    public void firstLaunchWithoutSourceNotifiesNullAndStoresNothing() {
        // A first launch with no source notifies the listener once, with null.
        sdk.deliverConversionData(data(true, null, null));
        // An empty map, with no keys at all, triggers no notification.
        sdk.deliverConversionData(new HashMap<String, Object>());

        assertEquals(1, sources.size());
        assertNull(sources.get(0));
        // A null source is never cached.
        assertNull(prefs.getString("MediaSourceCache", null));
    }

    @Test
    public void chinaOrTheSettingOffStopsTrackingButSdkStillStartsWithOaid() {
        AppsFlyerHelper helper = AppsFlyerHelper.getInstance();
        // canTrack is true while "TrackingEnabled" is unset or true; the test sets it back to true
        // before going on.
        assertTrue(helper.canTrack());
        prefs.edit().putBoolean("TrackingEnabled", false).commit();
        assertFalse(helper.canTrack());
        prefs.edit().putBoolean("TrackingEnabled", true).commit();

        Locale locale = Locale.getDefault();
        // The default locale is JVM-wide, so the finally block restores it even if an assertion
        // fails.
        Locale.setDefault(Locale.CHINA);
        try {
            // A China locale makes the helper inactive, yet init below still reaches the SDK with
            // the new key.
            assertTrue(helper.isInactive());
            // Cleared so that the assertion below sees only the settings made by this init.
            sdk.settings.clear();
            helper.init(app, "cnKey");
            waitFor(() -> "cnKey".equals(sdk.trackingKey));
            // In this locale the SDK is still told to collect OAID.
            assertEquals(Boolean.TRUE, sdk.settings.get("CollectOaid"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static Map<String, Object> data(boolean firstLaunch, String mediaSource, String adSetId) {
        Map<String, Object> data = new HashMap<>();
        // Null arguments are stored as keys mapped to null, unlike the absent keys of the empty
        // map used in another test.
        data.put("is_first_launch", firstLaunch);
        data.put("media_source", mediaSource);
        data.put("af_adset_id", adSetId);
        return data;
    }

    private String fileText() {
        try {
            return new String(Files.readAllBytes(file.toPath()), "UTF-8");
        } catch (IOException e) {
            // A missing or unreadable file gives null, so waitFor keeps polling instead of
            // failing.
            return null;
        }
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Spins for up to ten seconds with Thread.yield and never runs the main looper, so it
            // only sees progress made elsewhere.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
