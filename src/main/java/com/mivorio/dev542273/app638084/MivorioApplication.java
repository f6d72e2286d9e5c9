/*
 * Stores the application context in a static field during Application.onCreate, so static helpers
 * can reach it later. Until that onCreate runs, getAppContext returns null.
 */
package com.mivorio.dev542273.app638084;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for code that has no Context of its own, such as the static
 * helpers and the messages of FileAssetProvider.
 */
public class MivorioApplication extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }
}
