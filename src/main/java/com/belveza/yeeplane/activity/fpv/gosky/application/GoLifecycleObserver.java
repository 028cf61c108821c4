/*
 * Starts the shared MessageCenter's TCP messaging when the observed lifecycle reaches ON_START and
 * stops it at ON_STOP, logging each change.
 */
package com.belveza.yeeplane.activity.fpv.gosky.application;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.util.Log;

import com.belveza.yeeplane.activity.fpv.gosky.comm.MessageCenter;

public class GoLifecycleObserver implements LifecycleObserver {
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    protected void onMoveToForeground() {
        MessageCenter.getInstance().start();
        Log.d("GoLifecycleObserver", "onMoveToForeground: CH-UFO启动TCP消息中心");
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    protected void onMoveToBackground() {
        // Each call fetches the same singleton, so this stop pairs with the start made in
        // onMoveToForeground.
        MessageCenter.getInstance().stop();
        Log.d("GoLifecycleObserver", "onMoveToBackground: CH-UFO断开TCP消息中心");
    }
}
