package com.bradero.connext.app;
import com.microsoft.appcenter.AppCenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import app.auth.SecureStorage;
import app.config.AppConfig;
import com.bradero.connext.app.model.OktaSettings;
import com.bradero.connext.app.model.realm.SessionRealm;
import com.bradero.connext.epic.EpicLaunchActivity;
import com.fujifilmusa.medical.connext.R;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.distribute.Distribute;
import logging.Logger;
import app.session.ApplicationStateManager;

/**
 * Starting point of the app. Launches the Epic launch activity, the main activity, the Okta login
 * activity or the login activity and then finishes.
 */
public class RouterActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(SecureStorage.getDebugSummary());
        setContentView(R.layout.activity_router);

        // set the landing page here by checking if we are in epic mode, login state, etc.

        // grab session to check state
        SessionRealm session = ApplicationStateManager.getInstance().getUserSession();

        Intent intent;
        // An Epic session always opens the Epic launcher, whether or not it has expired.
        if (session != null && session.isEpicSession) {
            Logger.info("Launching Epic Activity ... %s", session.toString());

            intent = new Intent(RouterActivity.this, EpicLaunchActivity.class);
        }
        else {
            // check for auth
            if (session != null && !session.hasSessionExpired()) {
                Logger.info("Launching Main Activity ... %s", session.toString());

                // user session is still valid
                intent = new Intent(RouterActivity.this, MainActivity.class);

            }
            else if (OktaSettings.shouldUseOkta(this)) {
                Logger.info("Launching Okta Login Activity ...");

                // no user is available and we are connected to Okta
                intent = new Intent(RouterActivity.this, OktaLoginActivity.class);
            }
            else {
                Logger.info("Launching Login Activity ...");

                // no user is available
                intent = new Intent(RouterActivity.this, LoginActivity.class);
            }
        }

        // app insights, distribution only for development builds
        if (AppConfig.isDevelopmentBuild()) {
            AppCenter.start(getApplication(), "<APP_CENTER_SECRET>", Crashes.class, Distribute.class);
        }
        else {
            AppCenter.start(getApplication(), "<APP_CENTER_SECRET>", Crashes.class);
        }

        // CLEAR_TOP removes activities above an existing instance of the target.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // delay the launch for deployment configurations: routing is posted 10000 ms (10 s) later,
        // so the UI thread is not blocked, and is dropped if the router is destroyed first
        if (AppConfig.isDeploymentConfigured()) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (!isDestroyed()) {
                    startActivity(intent);
                    finish();
                }
            }, 10000);
            return;
        }
        startActivity(intent);
        // The router finishes right after launching, so Back from the target does not return here.
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
