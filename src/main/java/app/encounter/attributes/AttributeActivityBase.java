package app.encounter.attributes;

import app.ui.BaseActivity;

/**
 * A base activity class for all activites that are capable of entering attribute values.
 * This allows attribute adapters to launch the proper activity depending on where they are being used.
 */
public abstract class AttributeActivityBase extends BaseActivity implements IntentLauncher {
}
