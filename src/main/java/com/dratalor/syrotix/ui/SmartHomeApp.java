/*
 * Application class that sets up Firebase, analytics, preferences and the startup initializer once
 * per process, and exposes them through static getters. The static fields are assigned in
 * onCreate, so the getters are only valid after it has run. onCreate then queues a database
 * consistency check on the disk executor.
 */
package com.dratalor.syrotix.ui;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.stetho.Stetho;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dratalor.syrotix.data.source.local.SyroTixDatabase;

import app.syrotix.util.AppExecutors;
import app.syrotix.util.AppLog;
import app.syrotix.util.AppUtils;

import cache.BundleCache;

import startup.AppInitializer;

public class SmartHomeApp extends Application {

    private static SmartHomeApp instance; // Application instance
    private static FirebaseAnalytics analytics;
    // DB state caching
    private static int dbState;
    private static SharedPreferences preferences;
    /**
     * Created at class load and shared by the whole process, so it exists even before onCreate
     * runs.
     */
    private static final BundleCache<Integer, Bundle> bundleCache = new BundleCache<>();

    /**
     * Runs on the disk executor because it queries the database. When the app state table does not
     * hold exactly one row and the stored state is neither 10000 nor 1001, it logs out with false.
     * For example, a count of 0 with state 20000 triggers logout, while a count of 0 with the
     * default 10000 does not.
     */
    private static void checkDbState() {
        dbState = SyroTixDatabase.getInstance().appStateDao().count();
        if (dbState != 1) {
            int appState = AppUtils.getPrefInt("app_state_prefrences", 10000);
            if (appState != 10000 && appState != 1001) {
                // If appState ends up being in an invalid state, reset data and state.
                AppLog.debug(SmartHomeApp.class.getSimpleName(), "Invalid DB state... Resetting APP STATE");
                AppUtils.logout(false);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so getAppContext works for the initializers that follow.
        instance = this;
        // Initialize Firebase SDK
        FirebaseApp.initializeApp(this);
        // Initialize Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);
        // Initialize preferences
        preferences = getSharedPreferences("dratalor_preferences", Context.MODE_PRIVATE);
        AppInitializer.initialize(this);
        // Initialize database state
        initDbStateAsync();
        // init Stetho for Chrome debugging
        if (!AppUtils.isSupported()) {
            Stetho.initializeWithDefaults(this);
        }
    }

    public static BundleCache<Integer, Bundle> getBundleCache() {
        return bundleCache;
    }

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static FirebaseAnalytics getAnalytics() {
        return analytics;
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    private static void initDbStateAsync() {
        AppExecutors.getInstance().getDiskIO().execute(() -> checkDbState());
    }
}
