package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentUris;
import android.content.SharedPreferences;
import android.provider.MediaStore;

import com.appsflyer.AppsFlyerLib;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    private final AppsFlyerLib sdk = AppsFlyerLib.getInstance();
    private final List<String> sources = new CopyOnWriteArrayList<>();
    private Application app;
    private SharedPreferences prefs;
    private ShadowContentResolver resolver;
    /** The media-source file the helper writes through MediaStore (its first insert). */
    private final ByteArrayOutputStream file = new ByteArrayOutputStream();

    @Before
    public void waitForTheAppsStart() {
        app = RuntimeEnvironment.getApplication();
        waitFor(() -> sdk.trackedApplication == app);
        prefs = app.getSharedPreferences("AppsflyerConfig", 0);
        resolver = shadowOf(app.getContentResolver());
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), file);
        sdk.events.clear();
        AppsFlyerHelper.getInstance().setMediaSourceListener(sources::add);
    }

    @Test
    public void appStartsTrackingAndAFirstInstallConversionIsCachedAndHandedOn() {
        assertEquals("barnertAfDevKey", sdk.initKey);
        assertEquals("barnertAfDevKey", sdk.trackingKey);

        sdk.deliverConversionData(data(true, "googleadwords_int", "adset-7"));

        assertEquals(List.of("af_first_install{}"), sdk.events);
        assertEquals(List.of("adset-7"), sources);
        assertEquals("adset-7", prefs.getString("MediaSourceCache", null));
        waitFor(() -> "adset-7".equals(file.toString()));
        assertEquals("system_barnert", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Downloads.TITLE));
    }

    @Test
    public void laterLaunchUsesMediaSourceOrFallsBackToTheCache() {
        sdk.deliverConversionData(data(false, "tiktok", ""));
        sdk.deliverConversionData(data(false, null, null));

        assertEquals(List.of("tiktok", "tiktok"), sources);
        assertEquals("tiktok", prefs.getString("MediaSourceCache", null));
        assertTrue(sdk.events.isEmpty());
        waitFor(() -> "tiktok".equals(file.toString()));
    }

    @Test
    public void firstLaunchWithoutSourceNotifiesNullAndStoresNothing() {
        sdk.deliverConversionData(data(true, null, null));
        sdk.deliverConversionData(new HashMap<String, Object>());

        assertEquals(1, sources.size());
        assertNull(sources.get(0));
        assertNull(prefs.getString("MediaSourceCache", null));
    }

    @Test
    public void chinaOrTheSettingOffStopsTrackingButSdkStillStartsWithOaid() {
        AppsFlyerHelper helper = AppsFlyerHelper.getInstance();
        assertTrue(helper.canTrack());
        prefs.edit().putBoolean("TrackingEnabled", false).commit();
        assertFalse(helper.canTrack());
        prefs.edit().putBoolean("TrackingEnabled", true).commit();

        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            assertTrue(helper.isInactive());
            sdk.settings.clear();
            helper.init2(app, "cnKey");
            waitFor(() -> "cnKey".equals(sdk.trackingKey));
            assertEquals(Boolean.TRUE, sdk.settings.get("CollectOaid"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    private static Map<String, Object> data(boolean firstLaunch, String mediaSource, String adSetId) {
        Map<String, Object> data = new HashMap<>();
        data.put("is_first_launch", firstLaunch);
        data.put("media_source", mediaSource);
        data.put("af_adset_id", adSetId);
        return data;
    }

    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.yield();
        }
    }
}
