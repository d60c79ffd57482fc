package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import logging.Logger;
import app.ui.binding.DialogWorklistOptionsBinding;

import java.util.stream.IntStream;

/**
 * Dialog for choosing primary and secondary worklist sort fields.
 */
public class SortOptionsView extends LinearLayout
{
    private DialogWorklistOptionsBinding binding;

    public DialogWorklistOptionsBinding getBinding ()
    {
        return binding;
    }

    public SortOptionsView (Context context, String primarySortValue, String secondarySortValue)
    {
        super(context);
        inflateBinding(context);

        // Find the index (row) we're looking for, for each
        int primarySortIndex = findSortIndex(primarySortValue);
        // The indices come from the sort key arrays but are applied to the value arrays. Both must
        // list entries in the same order, and both must use the same server-version variant.
        int secondarySortIndex = findSortIndex(secondarySortValue);

        // set up for primary value
        // get the selected value's display name
        int resultValue = AppUtils.isNewServerVersion() ? R.array.worklist_options_sort_values : R.array.worklist_options_sort_values_pre_7_2;
        // Must use the same version test as findSortIndex, or the indices point at the wrong rows.
        ArrayAdapter primarySpinnerAdapter = ArrayAdapter.createFromResource(context, resultValue, android.R.layout.simple_spinner_item);
        binding.spPrimarySortOptions.setAdapter(primarySpinnerAdapter);
        // set the displayed value in the selection control
        if (primarySortIndex != -1)
        {
            Logger.debug("setting selected value for primary index: " + primarySortIndex + " value: " + binding.spPrimarySortOptions.getSelectedItem().toString());
            binding.spPrimarySortOptions.setSelection(primarySortIndex);
        }
        // or set a default value
        else
        {
            Logger.info("setting default position for primary value");
            // An empty or unknown primary value falls back to the first entry.
            int defaultValue = 0;
            binding.spPrimarySortOptions.setSelection(defaultValue);
        }
        // Set after the adapter is attached. It only affects how the drop-down list looks when
        // opened.
        primarySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // set up for secondary value
        int resultSecondaryValue = AppUtils.isNewServerVersion() ? R.array.worklist_options_sort_values : R.array.worklist_options_sort_values_pre_7_2;
        ArrayAdapter secondarySpinnerAdapter = ArrayAdapter.createFromResource(context, resultSecondaryValue, android.R.layout.simple_spinner_item);
        binding.spSecondarySortOptions.setAdapter(secondarySpinnerAdapter);
        if (secondarySortIndex != -1)
        {
            Logger.debug("setting selected value for secondary index: " + secondarySortIndex + " value: " + binding.spSecondarySortOptions.getSelectedItem().toString());
            binding.spSecondarySortOptions.setSelection(secondarySortIndex);
        }
        // set a default value
        else
        {
            Logger.info("setting default position for secondary value");
            // An empty or unknown secondary value falls back to the last entry, e.g. with 6
            // entries, index 5.
            int defaultValue = secondarySpinnerAdapter.getCount() - 1;
            binding.spSecondarySortOptions.setSelection(defaultValue);
        }
        secondarySpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private void inflateBinding (Context context)
    {
        // init the views
        binding = DialogWorklistOptionsBinding.inflate(LayoutInflater.from(context), this, true);
    }

    /**
     * Returns -1 for an empty value or a value that matches no key, and the caller then chooses a
     * default.
     */
    private int findSortIndex (String sortValue)
    {
        // if the sort value specified is empty, return -1
        if (EmptyCheck.isEmptyString(sortValue))
            return -1;

        // retrieve the value we're looking for
        String[] worklistSortConstants = AppUtils.isNewServerVersion()
                ? getResources().getStringArray(R.array.worklist_options_sort_keys)
                : getResources().getStringArray(R.array.worklist_options_sort_keys_pre_7_2);

        // and look for the specified value index in the constants by returning
        // value result of comparisons between each index (a value of -1 is non-existent index value)
        return IntStream.range(0, worklistSortConstants.length).filter(index -> matchesSortKey(worklistSortConstants, sortValue, index)).findFirst().orElse(-1);
    }

    private static boolean matchesSortKey (String[] worklistSortConstants, String sortValue, int index)
    {
        // Case-insensitive, so a value that differs from a key only in case still matches.
        boolean result = worklistSortConstants[index].equalsIgnoreCase(sortValue);
        return result;
    }

    /**
     * Returns the displayed entry from the value array, not the key used for matching.
     */
    public Object getPrimarySortSelection ()
    {
        return binding.spPrimarySortOptions.getSelectedItem();
    }

    public Object getSecondarySortSelection ()
    {
        return binding.spSecondarySortOptions.getSelectedItem();
    }
}
