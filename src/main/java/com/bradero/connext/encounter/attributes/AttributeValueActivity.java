/*
 * Hosts AttributeValueFragment in its own screen: initViews sets the layout and looks up the
 * fragment it declares, so the fragment reads this activity's launching intent.
 */
package com.bradero.connext.encounter.attributes;

import com.fujifilmusa.medical.connext.R;

import app.ui.BaseActivity;

public class AttributeValueActivity extends BaseActivity {

    AttributeValueFragment attributeValueFragment;

    @Override
    protected void initData() {
        // do nothing
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.attribute_value_activity);
        attributeValueFragment =
                (AttributeValueFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_attribute_value);
    }
}
