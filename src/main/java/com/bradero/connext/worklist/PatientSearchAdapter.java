/*
 * Shows patient search results as one section of a sectioned RecyclerView, with a header, one row
 * per patient and separate loading and empty layouts. The section starts in the loading state and
 * changes only when the search result callback delivers a list through accept. That call also
 * stores the rows that onBindItemViewHolder and getContentItemsTotal read. Tapping a row either
 * creates a worklist entry for that patient straight away or first opens a dialog that collects an
 * encounter number, depending on whether the session allows encounter entry. The activity and
 * collaborators are held through weak references, so callers check getActivity for null.
 */
package com.bradero.connext.worklist;
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters;
import io.github.luizgrp.sectionedrecyclerviewadapter.utils.EmptyViewHolder;
import timber.log.Timber;

import android.content.res.Resources;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import io.github.luizgrp.sectionedrecyclerviewadapter.Section;

import app.auth.AppUtils;
import app.auth.DialogFactory;
import app.overlay.PatientEncounterView;
import app.util.DateUtils;
import app.util.UiUtils;

import com.bradero.connext.app.model.Patient;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.web.WebSessionManager;
import com.fujifilmusa.medical.connext.R;

import com.afollestad.materialdialogs.MaterialDialog;

import app.ui.BaseActivity;

import biometric.BiometricCallback;

import java.lang.ref.WeakReference;
import java.util.List;

import app.search.AdapterListenerHolder;
import app.search.ResultListCallback;
import app.search.SearchHeaderHolder;
import app.search.SessionHolder;

public class PatientSearchAdapter extends Section implements ResultListCallback {

  /**
   * Weak references keep this section from holding the activity and its helpers alive; each may
   * read as null once they are collected.
   */
  private final WeakReference<AdapterListenerHolder> providerRef;
  private final WeakReference<BaseActivity> activityRef;
  private final WeakReference<WorklistSectionController> listenerRef;
  /**
   * Raw list of Patient objects set by accept; it stays null until a non-empty result arrives.
   */
  private List patients = null;

  PatientSearchAdapter(BaseActivity activity, WorklistSectionController listener, AdapterListenerHolder provider) {
    super(SectionParameters.builder()
        .itemResourceId(R.layout.patient_list_item_view)
        .headerResourceId(R.layout.search_result_header_view)
        .emptyResourceId(R.layout.search_result_empty_view)
        .loadingResourceId(R.layout.search_result_loading_view)
        .build());
    providerRef = new WeakReference<>(provider);
    activityRef = new WeakReference<>(activity);
    listenerRef = new WeakReference<>(listener);

    // Rows are not shown until accept moves the section out of the loading state.
    setState(Section.State.LOADING);
  }

  /**
   * Dereferences getActivity without a null check, so callers wrap the call (see
   * onBindHeaderViewHolder).
   */
  private String getPatientsTitle() {
    Resources resources = getActivity().getResources();
    return resources.getString(R.string.patients);
  }

  private static void setHeaderText(SearchHeaderHolder h, String headerText) {
    h.titleView.setText(headerText);
  }

  private void createWorklistEntry(
      Patient patient,
      OrganizationRealm orgRealm
  ) {
    // The progress dialog is shown only while the activity is still alive; the entry is requested
    // either way.
    if (getActivity() != null) {
      getActivity().showProgressDialog(PatientSearchResultsActivity.class, R.string.creating_worklist_entry);
    }
    // Passes null as the encounter number, so this path never sends a user-typed value.
    WebSessionManager.getInstance().createWorklistEntry(patient.patientUuid, orgRealm.realmGet$orgName(), null);
  }

  private void onPatientClicked(
      Patient p,
      OrganizationRealm orgRealm,
      View v
  ) {
    // When encounter entry is not allowed, the entry is created directly after a 500 ms delay;
    // otherwise the user first confirms in a dialog that can take an encounter number.
    if (!SessionHolder.getInstance().isEncounterEntryAllowed(false)) {
      AppUtils.postDelayed(500, () -> createWorklistEntry(p, orgRealm));
    } else {
      BaseActivity activity = getActivity();
      if (activity == null) {
        return;
      }
      // Overlay shown inside the dialog; its manual entry view supplies the encounter number read
      // on confirm.
      PatientEncounterView overlay = new PatientEncounterView(activity, p);
      MaterialDialog.Builder create = DialogFactory.createViewCancelDialog(activity, overlay, R.string.add_worklist_entry,
          R.string.add, new BiometricCallback() {
            @Override
            public void onPositive() {
              UiUtils.hideKeyboard(activity);
              // Read before the delayed post, so the value typed at confirm time is what gets
              // sent.
              String encounterNumber = overlay.getManualEncounterNumberEntryView().getStringValue();
              AppUtils.postDelayed(500, () -> {
                // Rechecked inside the delayed task because the activity may have gone away during
                // the 500 ms wait.
                if (getActivity() != null) {
                  getActivity().showProgressDialog(PatientSearchResultsActivity.class, R.string.creating_worklist_entry);
                }
                WebSessionManager.getInstance().createWorklistEntry(p.patientUuid, orgRealm.realmGet$orgName(), encounterNumber);
              });
            }

            @Override
            public void onNegative() {
              Timber.i("Worklist entry creation aborted, user may have canceled.");
            }
        });

      // Taps outside do not dismiss the dialog, so it closes only through its buttons.
      create.canceledOnTouchOutside(false);
      // With no dialog manager the dialog is never shown and nothing is created.
      if (activity.getDialogManager() != null) {
        String name = activity.getDialogManager().showDialog(create);
        // When the organization does not generate encounter numbers itself, the positive button is
        // bound to the manual entry field through AppUtils.bindPositiveButtonToText.
        if (!orgRealm.realmGet$autoGenEncounterNumber()) {
          AppUtils.bindPositiveButtonToText(activity.getDialogManager().getDialog(name), overlay.getManualEncounterNumberEntryView());
        }
      }
    }
  }


  @Override
  public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder) {
    if (viewHolder == null) {
      return;
    }
    final SearchHeaderHolder h = (SearchHeaderHolder) viewHolder;
    // The title lookup goes through tryGet and the text is set only when a value comes back, so a
    // failed lookup leaves the header as it was.
    AppUtils.tryGet(() -> getPatientsTitle())
        .ifPresent(headerText -> setHeaderText(h, headerText));
  }

  @Override
  public void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    if (viewHolder == null) {
      return;
    }
    if (this.patients.isEmpty() || position > this.patients.size()) {
      Timber.e("Invalid patient list, unable to bind item in the view");
      return;
    }

    // Alternating row backgrounds: position 0 gets selector_row, position 1 selector_row_alt,
    // position 2 selector_row again.
    int resourceId = position % 2 == 0 ? R.drawable.selector_row : R.drawable.selector_row_alt;

    viewHolder.itemView.setBackground(ResourcesCompat.getDrawable(AppUtils.getResources(), resourceId, null));
    final Patient patient = (Patient) this.patients.get(position);

    // The organization is loaded on each bind and captured by the click listener, which uses its
    // name and encounter-number setting.
    OrganizationRealm orgRealm = SessionHolder.getInstance().loadOrganization(false);

    PatientSearchViewHolder h = (PatientSearchViewHolder) viewHolder;

    // The listener is replaced on each bind, so a recycled row always acts on the patient it now
    // shows.
    h.itemView.setOnClickListener(view -> {
      onPatientClicked(patient, orgRealm, view);
    });

    h.patientName.setText(AppUtils.formatNameParts(patient.firstName, patient.lastName, null, null, true));
    h.mrn.setText(patient.mrn);
    h.dob.setText(DateUtils.formatNumericDate(patient.birthDate));
    h.restrictedIcon.setVisibility(patient.restricted ? View.VISIBLE : View.GONE);
    h.sensitiveIcon.setVisibility(patient.sensitive ? View.VISIBLE : View.GONE);
    // The spacer is visible when either flag icon is; a restricted but not sensitive patient shows
    // the lock and the spacer but not the eye icon.
    h.accessSpace.setVisibility((patient.restricted || patient.sensitive) ? View.VISIBLE : View.GONE);
  }

  BaseActivity getActivity() {
    if (activityRef == null || activityRef.get() == null) {
      return null;
    }

    return activityRef.get();
  }

  @Override
  public void accept(List list) {
    // A null or empty result only switches to the empty state; the previously stored list is kept.
    if (list == null || list.size() == 0) {
      setState(Section.State.EMPTY);
    } else {
      this.patients = list;
      setState(Section.State.LOADED);
    }
  }

  @Override
  public int getContentItemsTotal() {
    return this.patients.size();
  }

  @Override
  public RecyclerView.ViewHolder getEmptyViewHolder(View view) {
    return new EmptyViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
    return new SearchHeaderHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder getItemViewHolder(View view) {
    return new PatientSearchViewHolder(view);
  }

  @Override
  public RecyclerView.ViewHolder getLoadingViewHolder(View view) {
    return new EmptyViewHolder(view);
  }
}
