/*
 * Builds one web sign-in client for the Okta OIDC library on first use and hands that same
 * instance to every later caller. getWebAuthClient reads the saved Okta settings from
 * SecureStorage and turns their endpoints into a custom configuration. It wraps that configuration
 * with the client id, redirect URIs and scopes, then passes it to the library's builder along with
 * an encrypted preferences store and the app colour. The static field is the only shared state: it
 * stays null while no settings are saved, so a later call tries again.
 */
package app.auth;

import android.content.Context;

import com.bradero.connext.app.model.OktaSettings;
import com.fujifilmusa.medical.connext.R;
import com.okta.oidc.CustomConfiguration;
import com.okta.oidc.OIDCConfig;
import com.okta.oidc.Okta;
import com.okta.oidc.clients.web.WebAuthClient;

import java.io.IOException;
import java.security.GeneralSecurityException;

import logging.Logger;

/**
 * Creates the shared {@link WebAuthClient} from the Okta settings kept in {@link SecureStorage}.
 */
public abstract class OktaClientFactory {
    /**
     * Volatile, so that a thread reading it outside the lock in getWebAuthClient sees a fully
     * built client once another thread has published it.
     */
    private static volatile WebAuthClient clientInstance = null;

    public static WebAuthClient getWebAuthClient(final Context context) {
        // double check lock
        WebAuthClient result = clientInstance;
        if (result == null) {
            synchronized (OktaClientFactory.class) {
                // Read again under the lock because another thread may have built the client
                // between the first check and entering the monitor; without this second read a
                // second client would be built and would replace the first.
                result = clientInstance;
                if (result == null) {
                    final OktaSettings settings = SecureStorage.getOktaSettings(context);
                    // With no saved settings nothing is cached and null is returned, so callers
                    // must handle null; a call made after settings are saved builds the client.
                    if (settings == null) {
                        return null;
                    }

                    final CustomConfiguration config = new CustomConfiguration.Builder()
                            .tokenEndpoint(settings.getTokenEndpoint())
                            .authorizationEndpoint(settings.getAuthorizeEndpoint())
                            .introspectionEndpoint(settings.getIntrospectEndpoint())
                            .endSessionEndpoint(settings.getLogoutEndpoint())
                            .create();

                    final OIDCConfig oidcConfig = new OIDCConfig.Builder()
                            .clientId(settings.getNativeAppClientId())
                            .redirectUri("com.example.app:/signIn")
                            .endSessionRedirectUri("com.example.app:/signOut")
                            .scopes("openid", "profile", "offline_access")
                            .customConfiguration(config)
                            .create();

                    // Either creation failure is only logged and leaves securePrefs null, and the
                    // client is still built below.
                    EncryptedPrefsStorage securePrefs = null;
                    try {
                        securePrefs = new EncryptedPrefsStorage(context, "FFTM_EncryptedSharedPreferenceStorage");
                    } catch (GeneralSecurityException e) {
                        Logger.exception(e, "Unable to initialize EncryptedSharedPreferenceStorage");
                    } catch (IOException e) {
                        Logger.exception(e, "Unable to initialize EncryptedSharedPreferenceStorage");
                    }

                    // One expression publishes the client to the field and sets the returned
                    // reference. The builder gets the application context rather than the passed
                    // one, so the cached client does not keep a reference to a short-lived
                    // activity.
                    result = clientInstance = new Okta.WebAuthBuilder()
                            .withConfig(oidcConfig)
                            .withContext(context.getApplicationContext())
                            .withStorage(securePrefs)
                            .withTabColor(AppUtils.getColor(R.color.primary))
                            .setCacheMode(false)
                            .setRequireHardwareBackedKeyStore(false)
                            .withEncryptionManager(new NoOpEncryptionManager())
                            .create();
                }
            }
        }

        return result;
    }
}
