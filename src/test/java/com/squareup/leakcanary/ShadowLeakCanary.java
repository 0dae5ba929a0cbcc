package com.squareup.leakcanary;

import android.app.Application;

import com.squareup.leakcanary.internal.LeakCanaryInternals;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Android creates the Application once per process; Robolectric creates it again for every test
 * in one JVM, and LeakCanary refuses a second install: forget the last test's watcher first.
 */
@Implements(value = LeakCanary.class, isInAndroidSdk = false)
public class ShadowLeakCanary {

    @Implementation
    protected static RefWatcher install(Application application) {
        LeakCanaryInternals.installedRefWatcher = null;
        return Shadow.directlyOn(LeakCanary.class, "install", ClassParameter.from(Application.class, application));
    }
}
