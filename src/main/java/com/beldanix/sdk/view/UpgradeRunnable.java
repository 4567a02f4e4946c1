/*
 * Runnable that carries an UpgradeEvent, so that WebControl.pollUpgradeMessage can be posted or
 * scheduled with it instead of called directly.
 */
package com.beldanix.sdk.view;

import com.beldanix.sdk.service.event.UpgradeEvent;

final class UpgradeRunnable implements Runnable {
    private final UpgradeEvent event;

    private UpgradeRunnable(UpgradeEvent event) {
        this.event = event;
    }

    public static Runnable create(UpgradeEvent event) {
        return new UpgradeRunnable(event);
    }

    @Override
    public void run() {
        WebControl.pollUpgradeMessage(event);
    }
}
