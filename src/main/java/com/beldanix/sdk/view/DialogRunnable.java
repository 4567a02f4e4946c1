/*
 * Wraps a call to hideLoadingView on the given WebControl.ViewClient in a Runnable, so the call
 * can be posted or scheduled instead of made directly.
 */
package com.beldanix.sdk.view;

final class DialogRunnable implements Runnable {
    private final WebControl.ViewClient listener;

    private DialogRunnable(WebControl.ViewClient listener) {
        this.listener = listener;
    }

    public static Runnable create(WebControl.ViewClient listener) {
        return new DialogRunnable(listener);
    }

    @Override
    public void run() {
        listener.hideLoadingView();
    }
}
