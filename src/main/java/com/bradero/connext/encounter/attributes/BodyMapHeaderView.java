/*
 * Header bar for the body map screen, holding a title and a cancel button. Cancel taps are logged
 * and forwarded as ACTION_BODY_MAP_CANCEL to the fragment set by setBodyMapFragment, which
 * BodyMapFragment calls in onCreateView; before that, taps are only logged.
 */
package com.bradero.connext.encounter.attributes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import app.config.AppConstants;

import logging.Logger;

import app.ui.binding.BodyMapHeaderViewBinding;

public class BodyMapHeaderView extends LinearLayout {

    private BodyMapHeaderViewBinding binding;
    private BodyMapFragment fragment;

    public BodyMapHeaderViewBinding getBinding() {
        return binding;
    }

    public BodyMapHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(final Context context) {
        // Inflated with attachToParent true, so the layout's views become children of this
        // LinearLayout.
        binding = BodyMapHeaderViewBinding.inflate(LayoutInflater.from(context), this, true);

        binding.cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Logger.debug("Pressed cancel button for Body Map Diagram");
                if (fragment != null)
                    fragment.handleAction(AppConstants.EncounterAction.ACTION_BODY_MAP_CANCEL);
            }
        });
    }

    public void setTitle(String text) {
        // A null title shows as an empty string.
        binding.titleText.setText((text == null) ? "" : text);
    }

    public void setBodyMapFragment(final BodyMapFragment fragment) {
        this.fragment = fragment;
    }

}
