package app.listener;

import app.config.AppConstants;

/**
 * Screen that handles the encounter actions of its buttons, such as the barcode scan button
 * (BarcodeScanButtonView), which raises ACTION_LAUNCH_BARCODE_SCAN.
 */
public interface BarcodeScanListener {

    void handleAction(AppConstants.EncounterAction action);
}
