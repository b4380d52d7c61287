/*
 * Runnable that passes a fixed Intent to the captured Dashboard's launchActivity, so the launch
 * can go anywhere a Runnable is accepted.
 */
package com.fenbenor.easysim;

import android.content.Intent;

final class DashboardIntentRunnable implements Runnable {
    private final Dashboard dashboard;
    private final Intent intent;

    private DashboardIntentRunnable(Dashboard dashboard, Intent intent) {

        this.dashboard = dashboard;
        this.intent = intent;
    }

    public static Runnable create(Dashboard dashboard, Intent intent) {

        return new DashboardIntentRunnable(dashboard, intent);
    }

    @Override
    public void run() {
        // The same captured Intent object is used on every run.
        dashboard.launchActivity(intent);
    }
}
