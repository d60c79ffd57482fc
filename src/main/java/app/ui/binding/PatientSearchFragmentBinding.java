/*
 * Binds the patient search form layout: nine ClearableEditText inputs, the nine TextInputLayout
 * fields that wrap them, and the surrounding scroll, content and heading views. inflate creates
 * the view tree and hands it to bind, which resolves the children by ID one at a time and stops at
 * the first lookup that returns null. The root must be an FFTMFragmentLayout; getRoot and
 * contentLayout both return that object. Fields are final and set once in the private constructor,
 * so the binding reflects the view tree at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.ClearableEditText;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.textfield.TextInputLayout;

public final class PatientSearchFragmentBinding {
  private final FFTMFragmentLayout rootView;

  public final ClearableEditText birthDateEdit;

  public final ClearableEditText firstNameEdit;

  public final ClearableEditText fromDateEdit;

  public final ClearableEditText lastNameEdit;

  public final ClearableEditText mrnEdit;

  public final ClearableEditText physicianEdit;

  public final ClearableEditText toDateEdit;

  public final ClearableEditText visitIdEdit;

  public final ClearableEditText visitReasonEdit;

  /**
   * The root view itself, not a child found by ID; it is the same object getRoot returns.
   */
  public final FFTMFragmentLayout contentLayout;

  /**
   * bind looks up each TextInputLayout and its ClearableEditText separately and never checks that
   * an edit text actually sits inside the layout with the matching name.
   */
  public final TextInputLayout birthDateLayout;

  public final TextInputLayout firstNameLayout;

  public final TextInputLayout lastNameLayout;

  public final TextInputLayout mrnLayout;

  public final TextInputLayout physicianLayout;

  public final TextInputLayout fromDateLayout;

  public final TextInputLayout toDateLayout;

  public final TextInputLayout visitIdLayout;

  public final TextInputLayout visitReasonLayout;

  public final LinearLayout searchContentLayout;

  public final ScrollView searchScrollView;

  public final FFTMTextView patientHeadingText;

  public final FFTMTextView visitHeadingText;

  /**
   * Arguments are positional and nine share the type ClearableEditText and nine share
   * TextInputLayout, so swapping two of one type still compiles but wires fields to the wrong
   * views. The two groups are also ordered differently: the edits put fromDate third, while the
   * layouts put fromDate after physician, so match arguments by name, not by position.
   */
  private PatientSearchFragmentBinding(FFTMFragmentLayout rootView,
      ClearableEditText birthDateEdit, ClearableEditText firstNameEdit,
      ClearableEditText fromDateEdit, ClearableEditText lastNameEdit, ClearableEditText mrnEdit,
      ClearableEditText physicianEdit, ClearableEditText toDateEdit, ClearableEditText visitIdEdit,
      ClearableEditText visitReasonEdit, FFTMFragmentLayout contentLayout,
      TextInputLayout birthDateLayout, TextInputLayout firstNameLayout,
      TextInputLayout lastNameLayout, TextInputLayout mrnLayout, TextInputLayout physicianLayout,
      TextInputLayout fromDateLayout, TextInputLayout toDateLayout, TextInputLayout visitIdLayout,
      TextInputLayout visitReasonLayout, LinearLayout searchContentLayout,
      ScrollView searchScrollView, FFTMTextView patientHeadingText,
      FFTMTextView visitHeadingText) {
    this.rootView = rootView;
    this.birthDateEdit = birthDateEdit;
    this.firstNameEdit = firstNameEdit;
    this.fromDateEdit = fromDateEdit;
    this.lastNameEdit = lastNameEdit;
    this.mrnEdit = mrnEdit;
    this.physicianEdit = physicianEdit;
    this.toDateEdit = toDateEdit;
    this.visitIdEdit = visitIdEdit;
    this.visitReasonEdit = visitReasonEdit;
    this.contentLayout = contentLayout;
    this.birthDateLayout = birthDateLayout;
    this.firstNameLayout = firstNameLayout;
    this.lastNameLayout = lastNameLayout;
    this.mrnLayout = mrnLayout;
    this.physicianLayout = physicianLayout;
    this.fromDateLayout = fromDateLayout;
    this.toDateLayout = toDateLayout;
    this.visitIdLayout = visitIdLayout;
    this.visitReasonLayout = visitReasonLayout;
    this.searchContentLayout = searchContentLayout;
    this.searchScrollView = searchScrollView;
    this.patientHeadingText = patientHeadingText;
    this.visitHeadingText = visitHeadingText;
  }

  public FFTMFragmentLayout getRoot() {
    return rootView;
  }

  public static PatientSearchFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater does not attach; parent only influences layout parameters, and attaching is
    // done by addView, which requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.patient_search_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PatientSearchFragmentBinding bind(View rootView) {
    // Assigned before every lookup so that, after a break, it holds the ID that failed and the
    // message below can name it.
    int id;
    missingId: {
      // All nine edit lookups come before any layout lookup, so if both etSearchMRN and layoutMRN
      // are missing, the exception names etSearchMRN.
      id = R.id.etSearchBirthDate;
      ClearableEditText birthDateEdit = ViewBindings.findChildViewById(rootView, id);
      if (birthDateEdit == null) {
        break missingId;
      }

      id = R.id.etSearchFirstName;
      ClearableEditText firstNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (firstNameEdit == null) {
        break missingId;
      }

      id = R.id.etSearchFromDate;
      ClearableEditText fromDateEdit = ViewBindings.findChildViewById(rootView, id);
      if (fromDateEdit == null) {
        break missingId;
      }

      id = R.id.etSearchLastName;
      ClearableEditText lastNameEdit = ViewBindings.findChildViewById(rootView, id);
      if (lastNameEdit == null) {
        break missingId;
      }

      id = R.id.etSearchMRN;
      ClearableEditText mrnEdit = ViewBindings.findChildViewById(rootView, id);
      if (mrnEdit == null) {
        break missingId;
      }

      id = R.id.etSearchPhysician;
      ClearableEditText physicianEdit = ViewBindings.findChildViewById(rootView, id);
      if (physicianEdit == null) {
        break missingId;
      }

      id = R.id.etSearchToDate;
      ClearableEditText toDateEdit = ViewBindings.findChildViewById(rootView, id);
      if (toDateEdit == null) {
        break missingId;
      }

      id = R.id.etSearchVisitID;
      ClearableEditText visitIdEdit = ViewBindings.findChildViewById(rootView, id);
      if (visitIdEdit == null) {
        break missingId;
      }

      id = R.id.etSearchVisitReason;
      ClearableEditText visitReasonEdit = ViewBindings.findChildViewById(rootView, id);
      if (visitReasonEdit == null) {
        break missingId;
      }

      // The root is cast after the nine edit lookups; if any edit is missing, that is reported
      // first, and a wrong root type throws ClassCastException only once all nine are found.
      FFTMFragmentLayout contentLayout = (FFTMFragmentLayout) rootView;

      // Layout lookups run in field order rather than edit order; for example, with only
      // layoutSearchFromDate missing, the exception appears after birth date, first name, last
      // name, MRN and physician layouts were found.
      id = R.id.layoutBirthDate;
      TextInputLayout birthDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (birthDateLayout == null) {
        break missingId;
      }

      id = R.id.layoutFirstName;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.layoutLastName;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.layoutMRN;
      TextInputLayout mrnLayout = ViewBindings.findChildViewById(rootView, id);
      if (mrnLayout == null) {
        break missingId;
      }

      id = R.id.layoutPhysician;
      TextInputLayout physicianLayout = ViewBindings.findChildViewById(rootView, id);
      if (physicianLayout == null) {
        break missingId;
      }

      id = R.id.layoutSearchFromDate;
      TextInputLayout fromDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (fromDateLayout == null) {
        break missingId;
      }

      id = R.id.layoutSearchToDate;
      TextInputLayout toDateLayout = ViewBindings.findChildViewById(rootView, id);
      if (toDateLayout == null) {
        break missingId;
      }

      id = R.id.layoutVisitID;
      TextInputLayout visitIdLayout = ViewBindings.findChildViewById(rootView, id);
      if (visitIdLayout == null) {
        break missingId;
      }

      id = R.id.layoutVisitReason;
      TextInputLayout visitReasonLayout = ViewBindings.findChildViewById(rootView, id);
      if (visitReasonLayout == null) {
        break missingId;
      }

      // The inner LinearLayout is a child found by ID, distinct from contentLayout, which is the
      // root.
      id = R.id.llSearchContent;
      LinearLayout searchContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (searchContentLayout == null) {
        break missingId;
      }

      id = R.id.svSearchContent;
      ScrollView searchScrollView = ViewBindings.findChildViewById(rootView, id);
      if (searchScrollView == null) {
        break missingId;
      }

      id = R.id.tvSearchPatientHeading;
      FFTMTextView patientHeadingText = ViewBindings.findChildViewById(rootView, id);
      if (patientHeadingText == null) {
        break missingId;
      }

      id = R.id.tvSearchVisitHeading;
      FFTMTextView visitHeadingText = ViewBindings.findChildViewById(rootView, id);
      if (visitHeadingText == null) {
        break missingId;
      }

      // Reached only when all twenty-two lookups succeed; the argument list must keep the
      // constructor's parameter order exactly.
      return new PatientSearchFragmentBinding((FFTMFragmentLayout) rootView, birthDateEdit,
          firstNameEdit, fromDateEdit, lastNameEdit, mrnEdit, physicianEdit, toDateEdit,
          visitIdEdit, visitReasonEdit, contentLayout, birthDateLayout, firstNameLayout,
          lastNameLayout, mrnLayout, physicianLayout, fromDateLayout, toDateLayout, visitIdLayout,
          visitReasonLayout, searchContentLayout, searchScrollView, patientHeadingText,
          visitHeadingText);
    }
    // Runs only after a break; the numeric ID in id becomes its resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
