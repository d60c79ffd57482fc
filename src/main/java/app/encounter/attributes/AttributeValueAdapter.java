/*
 * Shows attribute values as rows in a RecyclerView and lets the user pick one or, in multi-select
 * mode, toggle several. The rows come from buildDisplayList, which merges the selected values with
 * the extra values given to setValues. It caches the merged list until a click or a new setValues
 * marks it dirty. In single-select mode a click posts an FFTMAttributeValueEvent on the default
 * EventBus. In multi-select mode a click edits the selected list, recolors the row and reports the
 * new count to the fragment.
 */
package app.encounter.attributes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bradero.connext.app.model.AttributeValue;
import com.bradero.connext.app.model.event.FFTMAttributeValueEvent;
import com.bradero.connext.encounter.attributes.AttributeValueFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import app.ui.binding.AttributeValueItemViewBinding;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;
import logging.Logger;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class AttributeValueAdapter
        extends RecyclerView.Adapter {

    /**
     * Starts true so the first getItemCount or bind builds the display list; setValues and every
     * click set it again.
     */
    private boolean dirty = true;
    private List sortedCache = null;
    private int icon;
    private String headerText;
    private String attributeUuid;
    private String attributeName;
    private AttributeValueFragment fragment = null;

    /**
     * Values supplied by setValues; they always end the display list, after any selected values
     * not among them.
     */
    private List<AttributeValue> extraValues = new ArrayList();
    /**
     * Values currently selected; buildDisplayList and getSortedValues both sort this list in
     * place.
     */
    private List<AttributeValue> values = new ArrayList();
    private boolean multiSelect = false;
    private final Context context;

    public static class AttributeValueViewHolder
            extends RecyclerView.ViewHolder {

        AttributeValueItemViewBinding binding;

        public AttributeValueViewHolder(AttributeValueItemViewBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }
    }


    public AttributeValueAdapter(Context context, AttributeValueFragment fragment, String attributeName, String attributeUuid) {
        super();

        this.context = context;
        this.attributeUuid = attributeUuid;
        this.attributeName = attributeName;
        this.fragment = fragment;
    }

    /* sorted selected values not among the extra values, followed by the extra values */
    private List buildDisplayList() {
        // Rebuilds only when marked dirty or never built, so the repeated getItemCount and bind
        // calls reuse one list.
        if  ((dirty) ||
                (sortedCache == null)) {
            sortedCache = new ArrayList<>();

            // Orders by string value with nulls first; for example values "b", null, "a" become
            // null, "a", "b".
            values.sort(new Comparator<AttributeValue>() {
                            @Override
                            public int compare(AttributeValue value1, AttributeValue value2) {
                                return  (ComparisonChain.start().compare(value1.getStringValue(), value2.getStringValue(), Ordering.natural().nullsFirst()).result());
                            }
                        }//end comparator
            );

            // A selected value that the extra list also holds is skipped here, so it appears once,
            // at its extra position. For example values [b, a] and extra [a, c] sort to [a, b],
            // drop a, and yield [b, a, c].
            for (AttributeValue value : values) {
                if  (EmptyCheck.isEmptyCollection(extraValues)) {
                    sortedCache.add(value);
                }
                else if  (!(extraValues.contains(value))) {
                    sortedCache.add(value);
                }
            }//end loop

            sortedCache.addAll(extraValues);
            dirty = (false);
        }

        return (sortedCache);
    }

    private void onValueClicked(AttributeValueViewHolder holder, AttributeValue value, View view) {
        // Set before either branch so the next getItemCount rebuilds the list from the changed
        // selection.
        dirty = (true);

        Logger.debug("Clicked on the content item: %s", holder.getAdapterPosition());

        // Toggles membership: a selected value is removed and its row gets the selector
        // background, while an unselected one is added and highlighted.
        if  (multiSelect) {
            if  (values.contains(value)) {
                values.remove(value);
                holder.itemView.setBackgroundResource(R.drawable.selector_row);
            }
            else {
                values.add(value);
                holder.itemView.setBackgroundColor(AppUtils.getColor(R.color.primaryLight));
            }

            if  (fragment != null) {
                fragment.updateCount(values.size());
            }

            // Rebinds every row because the order and count of the display list can change with
            // the selection.
            notifyDataSetChanged();
        }
        else {
            // A null value is sent as an empty string.
            EventBus.getDefault().post(new FFTMAttributeValueEvent(this,
                    attributeName,
                    attributeUuid,
                    (value != null) ? value.getStringValue() : ""));
        }
    }

    /**
     * Sorts the selected list in place with the same nulls-first ordering as the display list and
     * returns that same list object.
     */
    public List getSortedValues() {
        values.sort(new Comparator<AttributeValue>() {
                        @Override
                        public int compare(AttributeValue value1, AttributeValue value2) {
                            return  (ComparisonChain.start().compare(value1.getStringValue(), value2.getStringValue(), Ordering.natural().nullsFirst()).result());
                        }
                    }
        );

        return (values);
    }

    public void setAttributeUuid(String uuid) {
        attributeUuid = (uuid);
    }

    public void setAttributeName(String name) {
        attributeName = (name);
    }

    public void setMultiSelect(boolean multi) {
        multiSelect = (multi);
    }

    /**
     * Casts each element to AttributeValue and adds only those not already selected, compared with
     * equals.
     */
    public void addSelectedValues(List values) {
        for  (Object next : values) {
            final AttributeValue      value;

            value = (AttributeValue) next;

            if  (!(this.values.contains(value))) {
                this.values.add(value);
            }
        }
    }

    public void setValues(List values, int icon, String headerText) {
        dirty = (true);

        // The given list itself becomes the extra values, so later changes to it show up on the
        // next rebuild.
        this.extraValues = values;
        this.icon = icon;
        this.headerText = headerText;

        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List displayList = buildDisplayList();

        return (displayList == null) ? (0) : (displayList.size());
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, which is the only type onCreateViewHolder accepts.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        if  (!(holder instanceof AttributeValueViewHolder)) {
            return;
        }

        final List displayList;
        final AttributeValueViewHolder vHolder = (AttributeValueViewHolder) holder;
        final AttributeValue value;

        displayList = buildDisplayList();
        value = (AttributeValue) displayList.get(i);

        // In multi-select mode the background is set on every bind, because a recycled row may
        // still carry the highlight of another value.
        if  (multiSelect) {
            if  (values.contains(value)) {
                holder.itemView.setBackgroundColor(AppUtils.getColor(R.color.primaryLight));
            }
            else {
                holder.itemView.setBackgroundResource(R.drawable.selector_row);
            }
        }

        // A null value leaves the text view as it was, while a null string shows as empty text.
        if  (value != null) {
            String s = value.getStringValue();

            vHolder.binding.tvAttributeValueItem.setText(
                    (s == null) ? ("") : (s));
        }

        // The listener captures this bind's value, so a click acts on the value the row shows now.
        holder.itemView.setOnClickListener(v -> {
            onValueClicked(vHolder, value, v);
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any type other than 1 throws, so getItemViewType and this check must change together.
        if  (viewType != 1) {
            throw (new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly"));
        }

        AttributeValueItemViewBinding binding = AttributeValueItemViewBinding.inflate(LayoutInflater.from(context), parent, false);

        return  (new AttributeValueViewHolder(binding));
    }
}
