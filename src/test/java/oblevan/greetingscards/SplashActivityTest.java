/*
 * Checks that SplashActivity loads remote config into DataConfig, stores PREMIUM as false, and
 * forwards KEYWORD and TYPE to StartActivity before finishing. It covers both the case where the
 * file named by the remoteconfig.file system property is read and the case where no file is set.
 */
package oblevan.greetingscards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The property is global to the JVM, so clearing it keeps the next test from reading this
     * config.
     */
    @After
    public void tearDown() {
        System.clearProperty("remoteconfig.file");
    }

    private ActivityController<SplashActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("KEYWORD", "new year").putExtra("TYPE", "holiday");
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void startFillsConfigStoresNoPremiumAndOpensStartScreen() throws Exception {
        File config = folder.newFile("remote.properties");
        // Only three keys are given, so the other fields show what missing keys leave behind.
        Files.write(config.toPath(), "useBing=true\nBING_API_KEY=key-1\nadmob_inter_ad_share_preview=unit-7\n".getBytes());
        System.setProperty("remoteconfig.file", config.getPath());

        SplashActivity splash = launch().get();

        assertTrue(DataConfig.useBing);
        assertFalse(DataConfig.useSerpsbot);
        assertEquals("key-1", DataConfig.BING_API_KEY);
        assertEquals("unit-7", DataConfig.admob_inter_ad_share_preview);
        // A missing string key becomes empty rather than null, and useSerpsbot, also missing,
        // stays false.
        assertEquals("", DataConfig.admob_native_home);
        // Reading with a default of true proves that false was actually written.
        assertFalse(splash.getSharedPreferences(App.MyPref, 0).getBoolean("PREMIUM", true));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("new year", next.getStringExtra("KEYWORD"));
        assertEquals("holiday", next.getStringExtra("TYPE"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedFetchKeepsConfigAndStillOpensStartScreen() {
        // Set to null first, so a null afterwards shows that the failed fetch wrote nothing to
        // DataConfig.
        DataConfig.BING_API_KEY = null;

        SplashActivity splash = launch().get();

        assertNull(DataConfig.BING_API_KEY);
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
