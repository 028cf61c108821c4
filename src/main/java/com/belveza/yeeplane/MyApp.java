/*
 * Sets up the app when the process starts: it opens the SaveData store under the name "flydv009",
 * initialises DeviceUtils, sets a StrictMode VM policy, and then adds one GoLifecycleObserver to
 * the lifecycle of the whole process.
 */
package com.belveza.yeeplane;

import android.arch.lifecycle.ProcessLifecycleOwner;
import android.os.StrictMode;

import com.UFOApp;
import com.example.yeelens.network.DeviceUtils;
import com.belveza.yeeplane.activity.fpv.gosky.application.GoLifecycleObserver;
import com.belveza.yeeplane.utils.SaveData;

public class MyApp extends UFOApp {

    /**
     * One observer instance is created with the app and lives for the whole process;
     * setupLifecycleListener adds it once, from onCreate.
     */
    private GoLifecycleObserver lifecycleListener = new GoLifecycleObserver();

    @Override
    public void onCreate() {
        super.onCreate();
        SaveData.init(this,"flydv009");
        DeviceUtils.init(this);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();

        setupLifecycleListener();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    private void setupLifecycleListener() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(lifecycleListener);
    }
}
