/*
 * Collects patient search criteria (names, MRN, birth date, a from/to date range and optional
 * visit fields) and sends them to WebSessionManager.searchWorklists when the search menu item is
 * picked. On the matching WorklistResponse event it stores the results and query in the
 * SearchState singleton, then starts PatientSearchResultsActivity. The three date fields take
 * input only from lazily built picker dialogs, and the picked dates live in fields rather than in
 * the text views. endDate backs the "from" field and startDate the "to" field. Setting either one
 * can move the other so that from is not after to and they lie within 365 days of each other.
 * setupFields needs a live binding, which onResume provides through firstLoad.
 */
package app.search;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bradero.connext.app.MainActivity;
import com.bradero.connext.app.model.SearchPatientParams;
import com.bradero.connext.app.model.web.WorklistResponse;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.web.WebSessionManager;
import com.bradero.connext.worklist.PatientSearchResultsActivity;
import com.bradero.connext.worklist.WorklistMultiFragment;
import com.fujifilmusa.medical.connext.R;

import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.overlay.NotificationOverlayView;
import app.ui.binding.PatientSearchFragmentBinding;
import app.util.DateUtils;
import app.util.NoonDate;
import app.util.StringUtils;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.ui.BaseActivity;

import base.ReviewBaseFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import biometric.BiometricCallback;

import logging.Logger;

import com.afollestad.materialdialogs.MaterialDialog;

public class PatientSearchFragment extends ReviewBaseFragment {

    /**
     * View binding; null between onDestroyView and the next onCreateContentView, so code that
     * reaches it must run while a view exists.
     */
    private PatientSearchFragmentBinding binding;
    /**
     * Built once by showBirthDatePicker and then reused; stays null if no activity was attached at
     * that time.
     */
    private MaterialDialog birthDatePicker;
    private DatePickerDialog startDatePicker;
    private DatePickerDialog endDatePicker;
    /**
     * True until setupFields has run for the current view; onDestroyView sets it back.
     */
    private boolean firstLoad = true;
    private Date birthDate = null;
    /**
     * Date behind the "from" field (fromDateEdit), despite its name; passed as the first date
     * argument of searchWorklists.
     */
    private Date endDate = null;
    /**
     * Date behind the "to" field (toDateEdit); null when no upper bound was picked or it was
     * cleared.
     */
    private Date startDate = null;


    /**
     * Forwarded from the from-date DatePickerDialog; the DatePicker view is ignored and month
     * arrives zero-based, as in Calendar.
     */
    private void onEndDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        setEndDate(year, month, dayOfMonth);
    }

    private void onStartDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        setStartDate(year, month, dayOfMonth);
    }

    private static void inflateMenu(Menu menu, FragmentActivity activity) {

        activity.getMenuInflater().inflate(R.menu.patient_search, menu);
    }

    /**
     * Used by the scan menu item: swaps the worklist into the content area first, then asks the
     * host, which must be a BaseActivity, to start a barcode scan.
     */
    private void showWorklist(FragmentActivity activity) {

        showWorklistFragment(activity);

        ((BaseActivity) activity).startBarcodeScan();
    }

    /**
     * Called from the fromDateEdit clear callback; only the stored Date is dropped, so the next
     * search passes null as the from bound.
     */
    private void clearEndDate() {

        this.endDate = null;
    }

    private void clearStartDate() {

        this.startDate = null;
    }

    private void clearBirthDate() {

        this.birthDate = null;
    }

    /**
     * Runs for a successful response that passed the dateOffset check. A non-empty list is copied
     * into SearchState, so later changes to the response list don't reach it. A null or empty list
     * leaves SearchState's entries as they were, which is null after the reset done when the
     * search began.
     */
    private void launchResults(List entries) {

        Intent intent = new Intent(getActivity(), PatientSearchResultsActivity.class);

        if (entries != null && entries.size() > 0) {

            ArrayList entriesCopy = new ArrayList(entries);
            SearchState.getInstance().setWorklistEntries(entriesCopy);
        }

        // True if any criterion outside SearchPatientParams was given: either date, or visit id,
        // visit reason or physician text. Example: only a last name gives false; adding a from
        // date gives true.
        boolean search = (startDate != null || endDate != null ||
                binding.visitIdEdit.hasText() || binding.visitReasonEdit.hasText() || binding.physicianEdit.hasText());

        SearchState.getInstance().setSearchRequested(search);
        // Only first name, last name, MRN and birth date are kept as params, read with the
        // nullable getters, unlike the plain getters passed to searchWorklists.
        SearchState.getInstance().setSearchParams(new SearchPatientParams(binding.firstNameEdit.getStringValueNullable(), binding.lastNameEdit.getStringValueNullable(),
                binding.mrnEdit.getStringValueNullable(), birthDate));

        startActivity(intent);
    }

    /**
     * Reuses the fragment tagged WorklistFragment if the manager still holds it, otherwise creates
     * WorklistMultiFragment reflectively. If creation throws, the trace is printed and nothing is
     * replaced.
     */
    private void showWorklistFragment(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag("WorklistFragment");

        if (fragment == null) {
            Logger.info("Creating new worklist fragment couldn't find tag");

            try {
                fragment = WorklistMultiFragment.class.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (fragment != null) {
            // Adding under the same tag lets the next call find this instance; the host must be a
            // MainActivity, which records the tag as its last fragment.
            fragmentManager.beginTransaction().replace(R.id.flContent, fragment, "WorklistFragment").commit();

            ((MainActivity) activity).setLastFragmentTag("WorklistFragment");
        }
    }

    /**
     * Stores the picked day as a NoonDate and shows it in numeric form; month is zero-based, as
     * delivered by DatePicker.
     */
    private void setBirthDate(int year, int month, int dayOfMonth) {

        this.birthDate = new NoonDate(year, month, dayOfMonth);

        String date = DateUtils.formatNumericDate(birthDate);
        binding.birthDateEdit.setText(date);
    }

    /**
     * Moves a picker to a stored date before it is shown, so it opens on the current value rather
     * than its creation day. A null date or out-of-range fields leave the picker unchanged.
     */
    private void updateDatePicker(Date date, DatePickerDialog datePicker) {
        if (date == null) {
            Logger.warn("Date is not valid, skipping update for Date Picker dialog");
            return;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // Calendar.MONTH is zero-based
        if (year == 0 || month < 0 || month > 11 || dayOfMonth == 0 || dayOfMonth > 31) {
            Logger.warn("Date is not valid, skipping update for Date Picker dialog");
            return;
        }

        datePicker.updateDate(year, month, dayOfMonth);
    }

    /**
     * Handles a picked from date, then adjusts the to date. If to is null it becomes from, and if
     * from is after to, to is pulled up to from. Otherwise, if from plus 365 days is still before
     * to, to is pulled down to that. Failing all of these, to and its text are left alone.
     * Example: from 1 Mar with to 1 Feb moves to to 1 Mar.
     */
    private void setEndDate(int year, int month, int dayOfMonth) {
        this.endDate = new NoonDate(year, month, dayOfMonth);
        String date = DateUtils.formatNumericDate(endDate);
        binding.fromDateEdit.setText(date);

        //auto set "to" date.
        if (startDate == null) {
            startDate = endDate;
        } else if (endDate.after(startDate)) {
            startDate = endDate;
        } else {

            Date oneYearLater = DateUtils.addDays(365, endDate);

            if (oneYearLater.before(startDate)) {
                startDate = oneYearLater;
            } else {
                // Range already acceptable; the to field keeps its current text.
                return;
            }
        }

        String strDate = DateUtils.formatNumericDate(startDate);
        binding.toDateEdit.setText(strDate);
    }

    /**
     * Mirror of setEndDate for a picked to date. A null from becomes to, and a from later than to
     * is pulled down to to. A from that lies before to minus 365 days is raised to that date;
     * otherwise from stays. Example: to 10 Jan with from 20 Jan sets from to 10 Jan.
     */
    private void setStartDate(int year, int month, int dayOfMonth) {
        this.startDate = new NoonDate(year, month, dayOfMonth);
        String strDate = DateUtils.formatNumericDate(startDate);
        binding.toDateEdit.setText(strDate);

        //auto set "fromDate" date.
        if (endDate == null) {
            endDate = startDate;
        } else if (startDate.before(endDate)) {
            endDate = startDate;
        } else {
            Date twelveMonthsAgo = DateUtils.addDays(-365, startDate);

            if (twelveMonthsAgo.after(endDate)) {
                endDate = twelveMonthsAgo;
            } else {
                return;
            }
        }

        String date = DateUtils.formatNumericDate(endDate);
        binding.fromDateEdit.setText(date);
    }


    /**
     * Despite its name this only builds the dialog, and only once; the callers show it. The
     * spinner opens on 1 January 2000 and cannot pass the current moment.
     */
    public void showBirthDatePicker() {

        if (birthDatePicker != null) {

            return;
        }

        if (getActivity() != null) {

            RelativeLayout dateLayout = (RelativeLayout)
                    getActivity().getLayoutInflater().inflate(R.layout.date_picker_dialog_spinner, null);

            DatePicker datePicker = dateLayout.findViewById(R.id.datePicker);

            Calendar today = Calendar.getInstance();
            // setMaxDate takes epoch milliseconds, hence the Calendar to Date to long conversion.
            datePicker.setMaxDate(today.getTime().getTime());
            // 2000-1-1
            int january = 0;
            int firstDay = 1;
            datePicker.updateDate(2000, january, firstDay);

            birthDatePicker = DialogFactory.createViewCancelDialog(getActivity(), dateLayout, R.string.select_birthdate, R.string.ok,
                    new BiometricCallback() {

                        @Override
                        public void onPositive() {

                            // The spinner is read only on OK; cancelling leaves birthDate as it
                            // was.
                            setBirthDate(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
                        }

                        @Override
                        public void onNegative() {

                        }
                    }).build();
        }
    }

    /**
     * Builds the from-date dialog once, starting on today; onEndDateClick and onEndDateFocus then
     * move it to endDate before each show.
     */
    public void createEndDatePicker() {

        if (endDatePicker != null) {

            return;
        }

        Calendar cal = Calendar.getInstance();

        if (getActivity() != null) {

            endDatePicker = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> onEndDateSet(view, year, month, dayOfMonth),
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Same as createEndDatePicker for the to-date dialog, whose selections go through
     * onStartDateSet.
     */
    public void createStartDatePicker() {

        if (startDatePicker != null) {

            return;
        }

        Calendar cal = Calendar.getInstance();

        if (getActivity() != null) {

            startDatePicker = new DatePickerDialog(getActivity(), (view, year, month, dayOfMonth) -> onStartDateSet(view, year, month, dayOfMonth),
                    cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
    }

    /**
     * Click path; the isShowing check avoids showing the dialog a second time while it is up, and
     * the keyboard is hidden before it opens.
     */
    void onBirthDateClick(View v) {

        showBirthDatePicker();

        if (!birthDatePicker.isShowing()) {

            UiUtils.hideKeyboard(getActivity());
            birthDatePicker.show();
        }
    }

    /**
     * Opens only when focus is gained; on focus loss the dialog is still built but not shown.
     */
    void onBirthDateFocus(View v, boolean hasFocus) {

        showBirthDatePicker();

        if (hasFocus && !birthDatePicker.isShowing()) {

            UiUtils.hideKeyboard(getActivity());
            birthDatePicker.show();
        }
    }

    /**
     * Syncs the picker to endDate before showing; with endDate null the picker keeps its last or
     * creation date.
     */
    void onEndDateClick(View v) {

        createEndDatePicker();

        if (!endDatePicker.isShowing()) {

            UiUtils.hideKeyboard(getActivity());
            updateDatePicker(endDate, endDatePicker);
            endDatePicker.show();
        }
    }

    void onEndDateFocus(View v, boolean hasFocus) {

        createEndDatePicker();

        if (hasFocus && !endDatePicker.isShowing()) {

            UiUtils.hideKeyboard(getActivity());
            updateDatePicker(endDate, endDatePicker);
            endDatePicker.show();
        }
    }

    void onStartDateClick(View v) {

        createStartDatePicker();

        if (!startDatePicker.isShowing()) {

            UiUtils.hideKeyboard(getActivity());
            updateDatePicker(startDate, startDatePicker);
            startDatePicker.show();
        }
    }

    void onStartDateFocus(View v, boolean hasFocus) {

        createStartDatePicker();

        if (hasFocus && !startDatePicker.isShowing()) {

            UiUtils.hideKeyboard(getActivity());
            updateDatePicker(startDate, startDatePicker);
            startDatePicker.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Without this, onPrepareOptionsMenu and onOptionsItemSelected are not called for the
        // search and scan items.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Drops the binding so the destroyed view hierarchy is not held while the fragment
        // instance lives on.
        binding = null;
        // Makes the next onResume call setupFields again against the new binding.
        firstLoad = true;
    }

    /**
     * EventBus delivers this on the main thread for each WorklistResponse posted while the
     * fragment is registered. Progress is hidden before any filtering, so every response ends the
     * searching indicator.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(WorklistResponse response) {

        if (progressShowing) {

            hideProgress(PatientSearchFragment.class);
        }

        // Only responses whose dateOffset is exactly -100000000 are handled by this screen; all
        // others return here.
        if (response.dateOffset != -100000000) {

            Logger.info("Ignoring specific filter type");

            return;
        }

        if (response.isSuccessful) {

            launchResults(response.worklistEntries);

        } else {

            // The failure message is shown through the host BaseActivity only while visible;
            // otherwise it is just logged.
            if (isVisible()) {

                NotificationOverlayView.showMessage((BaseActivity) getActivity(), StringUtils.getString(R.string.failed_to_retrieve_worklist));

            } else {

                Logger.info("Currently not visible, failed to update");
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Shows progress and resets shared search state before the request, so launchResults sees
        // no entries from an earlier search. The result arrives later through onMessageEvent.
        if (menuItem.getItemId() == R.id.action_search) {

            showProgress(PatientSearchFragment.class, R.string.searching);

            SearchState.getInstance().reset();

            // Argument order: from (endDate), to (startDate), last name, first name, MRN, birth
            // date, visit id, visit reason, physician.
            WebSessionManager.getInstance().searchWorklists(endDate, startDate, binding.lastNameEdit.getStringValue(), binding.firstNameEdit.getStringValue(),
                    binding.mrnEdit.getStringValue(), birthDate, binding.visitIdEdit.getStringValue(), binding.visitReasonEdit.getStringValue(),
                    binding.physicianEdit.getStringValue());

            return true;

        } else if (menuItem.getItemId() == R.id.action_scan_barcode) {

            // show worklist
            AppUtils.ifNotNull(getActivity(), activity -> showWorklist(activity));

            return true;
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {

        UiUtils.hideKeyboard(getActivity());

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        super.onPrepareOptionsMenu(menu);

        // Clearing first leaves only this fragment's patient_search items and stops repeated
        // prepares from stacking copies.
        menu.clear();

        AppUtils.ifNotNull(getActivity(), activity -> inflateMenu(menu, activity));
    }

    @Override
    public void onResume() {

        super.onResume();

        // Runs only on the first resume after each creation of this fragment's view.
        if (firstLoad) {

            setupFields();

            firstLoad = false;
        }

        // The cast assumes the host is a MainActivity; the title is set on every resume, not only
        // the first.
        MainActivity activity = (MainActivity) getActivity();

        if (activity != null) {

            activity.setActionBarTitle(StringUtils.getString(R.string.search));
        }
    }

    public void setupFields() {

        // TYPE_NULL stops the soft keyboard from editing the date fields, so their values come
        // only from the pickers.
        binding.birthDateEdit.setInputType(InputType.TYPE_NULL);
        binding.toDateEdit.setInputType(InputType.TYPE_NULL);
        binding.fromDateEdit.setInputType(InputType.TYPE_NULL);

        // Each clear callback drops the matching stored Date: the to field clears startDate and
        // the from field clears endDate.
        binding.birthDateEdit.setListener(() -> clearBirthDate());
        binding.toDateEdit.setListener(() -> clearStartDate());
        binding.fromDateEdit.setListener(() -> clearEndDate());
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        // Inflated without attaching to the container; the root is returned at the end.
        binding = PatientSearchFragmentBinding.inflate(inflater, container, false);

        FFTMFragmentLayout layout = binding.getRoot();

        binding.lastNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        binding.firstNameEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        binding.mrnEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        binding.visitIdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        binding.visitReasonEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        binding.physicianEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        // Visit id is shown only when the cached server version is 3 or higher; visit reason and
        // physician depend on isNewServerVersion instead.
        if (WebSessionManager.getInstance().getCachedVersion() < 3) {
            binding.visitIdLayout.setVisibility(View.GONE);
        } else {
            binding.visitIdLayout.setVisibility(View.VISIBLE);
        }

        if (!AppUtils.isNewServerVersion()) {

            binding.visitReasonLayout.setVisibility(View.GONE);
            binding.physicianLayout.setVisibility(View.GONE);

        } else {

            binding.visitReasonLayout.setVisibility(View.VISIBLE);
            binding.physicianLayout.setVisibility(View.VISIBLE);
        }

        // The from field drives endDate and the to field drives startDate; each field gets both a
        // click and a focus handler.
        binding.fromDateEdit.setOnClickListener(this::onEndDateClick);
        binding.toDateEdit.setOnClickListener(this::onStartDateClick);
        binding.birthDateEdit.setOnClickListener(this::onBirthDateClick);

        binding.fromDateEdit.setOnFocusChangeListener(this::onEndDateFocus);
        binding.toDateEdit.setOnFocusChangeListener(this::onStartDateFocus);
        binding.birthDateEdit.setOnFocusChangeListener(this::onBirthDateFocus);

        return layout;
    }
}// end of PatientSearchFragment
