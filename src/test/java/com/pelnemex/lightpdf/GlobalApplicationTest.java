/*
 * Checks application start-up under Robolectric: the application Robolectric builds is the one
 * GlobalApplication.getInstance returns, its start creates the app file folder ending in
 * PdfConverter/File, and with a German device configuration the login screen preselects +49.
 */
package com.pelnemex.lightpdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.paroz.barnert.R;
import com.pelnemex.account.ui.activity.AccountLoginActivity;
import com.pelnemex.lightpdf.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Test
    public void startsAndMakesTheAppFileFolder() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        // Robolectric creates the application before each test, so getInstance already points at
        // it.
        assertSame(app, GlobalApplication.getInstance());
        assertTrue(new File(StorageUtil.appFilePath).isDirectory());
        assertTrue(StorageUtil.appFilePath.endsWith("PdfConverter" + File.separator + "File"));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void loginScreenStartsAtTheDevicesCountryCode() {
        AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class).setup().get();
        assertEquals("+49", ((TextView) login.findViewById(R.id.tv_country_code)).getText().toString());
    }
}
