package com.pelnemex.lightpdf;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.pelnemex.lightpdf.storage.StorageUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GlobalApplicationTest {

    @Test
    public void startsAndMakesTheAppFileFolder() {
        GlobalApplication app = (GlobalApplication) RuntimeEnvironment.getApplication();
        assertSame(app, GlobalApplication.getInstance());
        assertTrue(new File(StorageUtil.appFilePath).isDirectory());
        assertTrue(StorageUtil.appFilePath.endsWith("PdfConverter" + File.separator + "File"));
    }
}
