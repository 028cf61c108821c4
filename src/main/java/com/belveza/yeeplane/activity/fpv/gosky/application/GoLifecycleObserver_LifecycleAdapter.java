/*
 * Delivers lifecycle events to GoLifecycleObserver without reflection, sending ON_START to
 * onMoveToForeground and ON_STOP to onMoveToBackground and ignoring other events.
 */
package com.belveza.yeeplane.activity.fpv.gosky.application;

import android.arch.lifecycle.GeneratedAdapter;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.MethodCallsLogger;

public class GoLifecycleObserver_LifecycleAdapter implements GeneratedAdapter {
    final GoLifecycleObserver mReceiver;

    GoLifecycleObserver_LifecycleAdapter(GoLifecycleObserver receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The observer has no ON_ANY handlers, so the ON_ANY pass does nothing.
        if (!onAny) {
            if (event == Lifecycle.Event.ON_START) {
                // A null logger means the call always runs; otherwise the logger must approve it,
                // which keeps one method from running twice for the same event.
                if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                    this.mReceiver.onMoveToForeground();
                }

            } else if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                    this.mReceiver.onMoveToBackground();
                }

            }
        }
    }
}
