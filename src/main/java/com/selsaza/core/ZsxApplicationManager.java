/*
 * Holds the Application for library-wide access and hooks the activity lifecycle, so that
 * SystemExitManager's list gains each activity when it is created and loses it when it is
 * destroyed. Callers chain builder(app), an optional setLogDebug, then build(). getApplication
 * returns null until build has run, and activities created before build are never recorded.
 */
package com.selsaza.core;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.selsaza.core.debug.LogUtil;
import com.selsaza.core.manager.SystemExitManager;

/**
 * 库的初始化：保存 Application，登记打开的 Activity
 */
public class ZsxApplicationManager {
    private static Application application;

    public static Application getApplication() {
        return application;
    }

    public static Builder builder(Application app) {
        return new Builder(app);
    }

    public static class Builder {
        private final Application app;

        Builder(Application app) {
            this.app = app;
        }

        public Builder setLogDebug(boolean debug) {
            // This changes the global LogUtil flag immediately, even if build is never called.
            LogUtil.DEBUG = debug;
            return this;
        }

        public void build() {
            application = app;
            // Each build call registers another callback set, so a second call would record every
            // activity twice.
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    SystemExitManager.addActivity(activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    // Removing by identity keeps the list limited to activities that are not yet
                    // destroyed.
                    SystemExitManager.removeActivity(activity);
                }
            });
        }
    }
}
