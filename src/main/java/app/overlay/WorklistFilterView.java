package app.overlay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.auth.AppUtils;
import app.auth.EmptyCheck;
import logging.Logger;
import app.search.WorklistFilterCache;
import app.ui.binding.DialogFilterOptionsBinding;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filter dialog for the worklist. Each filter, attending physician or visit reason, applies only
 * while its checkbox is checked.
 */
public class WorklistFilterView extends LinearLayout
{
    private List physicians = new ArrayList();

    private DialogFilterOptionsBinding binding;
    private ArrayAdapter spinnerAdapter;

    public DialogFilterOptionsBinding getBinding ()
    {
        return binding;
    }

    public WorklistFilterView (Context context, String filterForAttending, String filterForVisitReason, WorklistFilterCache filterOptionsReference)
    {
        super(context);

        // Must be assigned before initViews, because the adapter is built over this list. Names
        // the adapter adds go into this same list, so the contains and indexOf calls below see
        // them.
        physicians = filterOptionsReference.getAttendingPhysicians();

        initViews(context);

        // Older server versions get no physician filter controls.
        if (!AppUtils.isNewServerVersion())
        {
            binding.spAttendingPhysicianFilter.setVisibility(View.GONE);
            binding.cbAttendingPhysicianFilter.setVisibility(View.GONE);
        }

        // If an attending physician filter value is specified, auto-check it and show the selection
        if (EmptyCheck.isNotEmptyString(filterForAttending))
        {
            // if the physician isn't in the list already, add them so they appear (names are not sorted)
            if (!physicians.contains(filterForAttending))
                addPhysician(filterForAttending);

            // this should never be -1, but just in case, make sure it's not going to throw an exception
            int physicianIndex = physicians.indexOf(filterForAttending);
            // An index of 0 or -1 also ends up selecting 0, so a name that cannot be found never
            // throws.
            if (physicianIndex > 0 && physicianIndex < physicians.size())
            {
                binding.spAttendingPhysicianFilter.setSelection(physicianIndex);
            }
            else
                binding.spAttendingPhysicianFilter.setSelection(0);
            // setChecked only fires the listener when the state changes, so the spinner is also
            // enabled explicitly in case the box was already checked.
            binding.cbAttendingPhysicianFilter.setChecked(true);
            binding.spAttendingPhysicianFilter.setEnabled(true);
        }
        // else, there is no defined value for attending physician filter so ensure checkbox is off and showing default
        else
        {
            // Disabled explicitly for the same reason: an unchanged checkbox fires no listener.
            binding.cbAttendingPhysicianFilter.setChecked(false);
            binding.spAttendingPhysicianFilter.setEnabled(false);
            binding.spAttendingPhysicianFilter.setSelection(0);
        }

        // if a visit reason filter value is specified, auto-check it and show the text entered
        if (EmptyCheck.isNotEmptyString(filterForVisitReason))
        {
            // When this changes the state, the listener runs, which focuses the field and opens
            // the keyboard.
            binding.cbVisitReasonFilter.setChecked(true);
            binding.etVisitReasonFilter.setText(filterForVisitReason);
            binding.etVisitReasonFilter.setEnabled(true);
        }
        // else, there is no defined value for visit reason filter value so ensure checkbox is off and text field is blank
        else
        {
            binding.etVisitReasonFilter.setText("");
            binding.cbVisitReasonFilter.setChecked(false);
            binding.etVisitReasonFilter.setEnabled(false);
        }
    }

    private void initViews (Context context)
    {
        // init the views
        binding = DialogFilterOptionsBinding.inflate(LayoutInflater.from(context), this, true);

        // ArrayAdapter keeps the given list as its backing store, so add() grows the physicians
        // list.
        spinnerAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, physicians);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        binding.spAttendingPhysicianFilter.setAdapter(spinnerAdapter);

        binding.cbAttendingPhysicianFilter.setOnCheckedChangeListener(this::onAttendingCheckedChanged);
        binding.cbVisitReasonFilter.setOnCheckedChangeListener(this::onVisitReasonCheckedChanged);
    }

    public void addPhysician (String physicianName)
    {
        addPhysicianAndRefresh(physicianName, true);
    }

    /**
     * Pass false to batch several adds, then call notifyDataSetChanged once.
     */
    public void addPhysicianAndRefresh (String physicianName, boolean refreshImmediately)
    {
        spinnerAdapter.add(physicianName);
        if (refreshImmediately)
            spinnerAdapter.notifyDataSetChanged();
    }

    public void onAttendingCheckedChanged (CompoundButton button, boolean isNewValue)
    {
        Logger.debug("Setting attending physician checkbox");
        binding.spAttendingPhysicianFilter.setEnabled(isNewValue);
    }

    public void onVisitReasonCheckedChanged (CompoundButton button, boolean isNewValue)
    {
        Logger.debug("Setting visit reason checkbox");
        binding.etVisitReasonFilter.setEnabled(isNewValue);
        if (isNewValue)
        {
            binding.etVisitReasonFilter.requestFocus();
            UiUtils.showKeyboard(getContext(), binding.etVisitReasonFilter);
        }
    }

    public String getFilterForAttendingPhysician ()
    {
        // Null when unchecked or when nothing is selected, e.g. when the physician list is empty.
        String result = binding.cbAttendingPhysicianFilter.isChecked() && binding.spAttendingPhysicianFilter.getSelectedItem() != null ? binding.spAttendingPhysicianFilter.getSelectedItem().toString() : null;
        return result;
    }

    public String getFilterForVisitReason ()
    {
        // Null when unchecked, even if text was typed.
        String result = binding.cbVisitReasonFilter.isChecked() ? binding.etVisitReasonFilter.getStringValue() : null;
        return result;
    }
}
