/*
 * Asks listeners about resetting biometrics; the one-argument constructor leaves
 * shouldPerformReset false, so only the two-argument form can request a reset by passing true.
 */
package com.bradero.connext.app.model.event;

import events.AppEvent;

public class FFTMResetBiometricsEvent extends AppEvent {

    private boolean shouldPerformReset = false;

    public FFTMResetBiometricsEvent( Object source ) {
        super(source);
    }

    public FFTMResetBiometricsEvent( Object source, boolean bResetState ) {
        super(source);
        this.shouldPerformReset = bResetState;
    }

    public boolean shouldPerformReset() {
        return shouldPerformReset;
    }
}
