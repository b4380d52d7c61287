package com.fenbenor.easysim;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * README's start command (not a test): runs the launcher under Robolectric, the app's host here,
 * with stubs/server on base_url, and prints each screen that opens with its visible text.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        TestSupport.server();
        show(Robolectric.buildActivity(Splash.class).setup().get());
        show(TestSupport.startNext());
    }

    private static void show(Activity screen) {
        System.out.println(screen.getClass().getSimpleName() + ": "
                + TestSupport.visibleText(screen.getWindow().getDecorView()));
    }
}
