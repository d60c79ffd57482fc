/*
 * Turns the fragment's fling detection into day changes: a swipe to next advances one day, a swipe
 * to previous goes back one.
 */
package com.bradero.connext.worklist;

import android.content.Context;

class SwipeListener extends WorklistMultiFragment.SwipeDetector {

    final WorklistMultiFragment host;

    SwipeListener(WorklistMultiFragment host, Context context) {
        // SwipeDetector is an inner class of the fragment, so its constructor needs an enclosing
        // instance, which host.super supplies.
        host.super(context);

        this.host = host;
    }

    @Override
    public void onSwipeNext() {
        this.host.nextDay();
    }

    @Override
    public void onSwipePrevious() {
        this.host.previousDay();
    }
}
