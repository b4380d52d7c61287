/*
 * Permission callback that, once onGranted fires, calls the captured SimRange's sendRangeSms with
 * the name string fixed at creation.
 */
package com.fenbenor.easysim;

final class SimRangeSendSmsAction implements AppHelper.PermissionCallback {
    private final SimRange range;
    private final String name;

    private SimRangeSendSmsAction(SimRange range, String name) {

        this.range = range;
        this.name = name;
    }

    public static AppHelper.PermissionCallback create(SimRange range, String name) {

        return new SimRangeSendSmsAction(range, name);
    }

    @Override
    public void onGranted() {
        range.sendRangeSms(name);
    }
}
