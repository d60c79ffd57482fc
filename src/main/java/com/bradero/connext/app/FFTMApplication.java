/*
 * Sets up process-wide services once when the app process starts. It keeps the application context
 * in a static field for getAppContext, then configures icon fonts, logging and the default Realm
 * configuration, creates the content and server cache directories, installs the default EventBus,
 * registers a default-network callback and enables StateSaver. Realm.init must run before the
 * configuration is built. The default EventBus must be installed before the network callback can
 * post to EventBus.getDefault().
 */
package com.bradero.connext.app;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import app.util.FileUtils;

import com.evernote.android.state.StateSaver;
import com.bradero.connext.app.model.event.FFTMNetworkAvailabilityEvent;
import com.bradero.connext.app.model.realm.ConnextRealmMigration;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.FontAwesomeModule;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.security.SecureRandom;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class FFTMApplication extends Application {

    /**
     * Null until onCreate runs, so getAppContext returns null if called before the Application is
     * created.
     */
    private static Context appContext;

    public static Context getAppContext() { return appContext; }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Initialize Iconify
        Iconify.with(new FontAwesomeModule());

        // Set up logger
        Timber.plant(new Timber.DebugTree());
        Timber.tag("FFTM");

        // Initialize Realm Database
        Realm.init(appContext);

        // Realm compares this schema version with the one stored on disk and runs
        // ConnextRealmMigration on files written with a lower version.
        Integer realmVersion = 9;

        // Random key bytes; generated but not applied to the configuration
        byte[] key = new byte[64];
        new SecureRandom().nextBytes(key);

        RealmConfiguration config = new RealmConfiguration.Builder()
                .name("fftm_connext.realm")
                .schemaVersion(realmVersion)
                .allowWritesOnUiThread(true)
                .migration(new ConnextRealmMigration())
                .build();

        // Later Realm.getDefaultInstance() calls open this file with this schema version and
        // migration.
        Realm.setDefaultConfiguration(config);

        // A failure here, or in the cache-directory step below, is only logged; startup carries on
        // either way.
        if(!FileUtils.createContentDir()){
            Timber.wtf("Unable to create content directory!!!!");
        }

        if(!FileUtils.createServerCacheDir()){
            Timber.wtf("Unable to create server cache directory!!!!");
        }

        // Configure the event bus
        EventBus.builder().logNoSubscriberMessages(false).installDefaultEventBus();

        // The default network's loss and return show and hide the no-network banner; sticky, so a
        // screen opened later starts from the last state.
        ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).registerDefaultNetworkCallback(
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // The callback runs off the main thread. postSticky replaces the previous
                        // sticky event of this class, so only the latest availability state is
                        // kept.
                        EventBus.getDefault().postSticky(new FFTMNetworkAvailabilityEvent(FFTMApplication.this, true));
                    }

                    @Override
                    public void onLost(Network network) {
                        EventBus.getDefault().postSticky(new FFTMNetworkAvailabilityEvent(FFTMApplication.this, false));
                    }
                });

        // Applies StateSaver state saving and restoring to every activity and support fragment
        // without each one enabling it.
        StateSaver.setEnabledForAllActivitiesAndSupportFragments(this, true);
    }
}
