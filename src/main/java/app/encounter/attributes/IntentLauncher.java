package app.encounter.attributes;

import android.content.Intent;

import app.config.AppConstants;

/**
 * Describes the expected signature of a function that can be called by attribute adapters to launch an activity
 * for entering an attribute's value.
 */
public interface IntentLauncher {

    /**
     * Launches an activity for entering an attribute's value, as specified by the specified intent in a manner
     * determined by the implementing class.
     *
     * @param intent     The intent that provides information about what value to display.
     * @param intentType The type of intent, which indicates which value or values the intent expect to see once a result
     *                   is received.
     */
    void launchValueIntent(Intent intent, AppConstants.ValueIntentType intentType);
}
