/*
 * Activity that shows a body map fragment from its layout and exposes it through BodyMapProvider.
 * initViews inflates the view binding and looks up the fragment. onCreate attaches a keyboard
 * visibility listener to the activity after the base setup.
 */
package com.bradero.connext.encounter.attributes;

import android.os.Bundle;

import com.fujifilmusa.medical.connext.R;

import app.encounter.attributes.BodyMapProvider;
import app.ui.binding.BodyMapActivityBinding;
import app.util.KeyboardVisibilityListener;

import app.ui.BaseActivity;

public class BodyMapActivity extends BaseActivity implements BodyMapProvider {
    BodyMapFragment bodyMapFragment;

    private BodyMapActivityBinding binding;

    @Override
    public BodyMapFragment getBodyMapFragment() {
        return bodyMapFragment;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initViews() {
        binding = BodyMapActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Stays null if the layout has no fragment with this ID, and getBodyMapFragment then
        // returns null.
        bodyMapFragment = (BodyMapFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_body_map);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attached after super.onCreate, so it runs after the base activity's own creation steps.
        KeyboardVisibilityListener.attach(this);
    }
}
