package com.fenbenor.easysim;

import com.google.android.gms.analytics.GoogleAnalytics;

import org.acra.ACRA;

import java.lang.reflect.Field;

/**
 * Robolectric runs every test through this in place of MyApplication ("Test" + its name). It makes
 * a new Application per test in one JVM, but AnalyticsTrackers may be set up only once per JVM, so
 * its instance is cleared first.
 */
public class TestMyApplication extends MyApplication {
    @Override
    public void onCreate() {
        try {
            Field instance = AnalyticsTrackers.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
        // Crash reports go to stubs/server on this machine, never to MyApplication's formUri
        ACRA.getConfig().setFormUri(getString(R.string.base_url) + "/crash-reports/");
        // and analytics hits are not sent (nor can they be: the INTERNET permission is not granted here)
        GoogleAnalytics.getInstance(this).setDryRun(true);
    }
}
