package com.fenbenor.easysim;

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
    }
}
