package com.belveza.yeeplane;

import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.ContentProviderClient;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Robolectric picks this class instead of MyApp by its naming convention
 * ("Test" + the manifest's application class name, same package).
 *
 * <p>1. Robolectric parses the providers in the manifest but never creates them at start-up (it
 * creates one lazily, the first time a ContentResolver call names its authority). On a device,
 * ActivityThread.installContentProviders() runs every provider's onCreate() before
 * Application.onCreate(); this does the same, so ProcessLifecycleOwnerInitializer runs.
 *
 * <p>2. Robolectric reuses one sandbox class loader for all tests with the same configuration, so
 * the library's process-wide singletons (ProcessLifecycleOwner, LifecycleDispatcher's
 * "initialised" flag) survive from one test's Application into the next. They are reset here so
 * that every test starts like a fresh process.
 */
public class TestMyApp extends MyApp {
    @Override
    public void onCreate() {
        resetArchLifecycleSingletons();
        installManifestProviders();
        super.onCreate();
    }

    private void installManifestProviders() {
        PackageInfo info;
        try {
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (info.providers == null) {
            return;
        }
        for (ProviderInfo provider : info.providers) {
            // ShadowContentResolver instantiates the provider named in the manifest, calls
            // attachInfo() (=> onCreate()) and caches it under its authority.
            ContentProviderClient client = getContentResolver().acquireContentProviderClient(provider.authority);
            if (client == null) {
                throw new IllegalStateException("could not create provider " + provider.name);
            }
            client.release();
        }
    }

    static void resetArchLifecycleSingletons() {
        try {
            Field initialized = Class.forName("android.arch.lifecycle.LifecycleDispatcher")
                    .getDeclaredField("sInitialized");
            initialized.setAccessible(true);
            ((AtomicBoolean) initialized.get(null)).set(false);

            LifecycleOwner owner = ProcessLifecycleOwner.get();
            set(owner, "mStartedCounter", 0);
            set(owner, "mResumedCounter", 0);
            set(owner, "mPauseSent", true);
            set(owner, "mStopSent", true);
            set(owner, "mHandler", null);
            set(owner, "mRegistry", new LifecycleRegistry(owner));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reset android.arch.lifecycle singletons", e);
        }
    }

    private static void set(Object target, String name, Object value) throws ReflectiveOperationException {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
