/*
 * Redirects every broadcast it receives to GCMMessageHandler within this app's package and starts
 * that service while holding a wake lock, which the handler releases when done.
 */
package com.fenbenor.easysim.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        ComponentName comp = new ComponentName(context.getPackageName(),
                GCMMessageHandler.class.getName());

        startWakefulService(context, intent.setComponent(comp));
    }
}
