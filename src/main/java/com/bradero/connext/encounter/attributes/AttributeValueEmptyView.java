/*
 * Placeholder view that inflates a fixed layout into itself and is shown when the value list is
 * empty.
 */
package com.bradero.connext.encounter.attributes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fujifilmusa.medical.connext.R;

public class AttributeValueEmptyView extends FrameLayout {

    public AttributeValueEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateLayout(context);
    }

    /**
     * Inflates with this view as the parent, so the layout's children are attached directly to
     * this FrameLayout.
     */
    protected void inflateLayout(Context context) {
        LayoutInflater li = LayoutInflater.from(context);
        li.inflate(R.layout.attribute_value_empty_view, this);
    }
}
