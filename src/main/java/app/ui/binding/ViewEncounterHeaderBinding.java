/*
 * Maps view_encounter_header onto typed fields. inflate builds the header under an optional parent
 * and passes its root to bind. bind resolves nine children by id in a fixed order and throws for
 * the first one missing. There is no getRoot, so callers reach the layout only through the child
 * fields. Field types follow the lookups exactly. patientNameText is an FFTMTextView while the
 * other text fields are plain TextView, and cancelButton is an ImageButton while uploadButton is a
 * Button. A view at any of these ids must be of the matching class.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

/**
 * Views of view_encounter_header, inflated into EncounterHeaderView. patientNameText sits in a
 * LinearLayout, so its layout params are LinearLayout.LayoutParams.
 */
public final class ViewEncounterHeaderBinding {
  private final LinearLayout rootView;

  public final ImageButton cancelButton;

  public final Button uploadButton;

  public final TextView csnText;

  public final TextView birthDateText;

  public final TextView mrnText;

  /**
   * Looked up as FFTMTextView, so a plain TextView at tvEncounterPatientName would fail with
   * ClassCastException rather than the missing-view exception.
   */
  public final FFTMTextView patientNameText;

  public final TextView workDescriptionText;

  public final ImageView restrictedIcon;

  public final ImageView sensitiveIcon;

  private ViewEncounterHeaderBinding(LinearLayout rootView, ImageButton cancelButton,
      Button uploadButton, TextView csnText, TextView birthDateText, TextView mrnText,
      FFTMTextView patientNameText, TextView workDescriptionText, ImageView restrictedIcon,
      ImageView sensitiveIcon) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.uploadButton = uploadButton;
    this.csnText = csnText;
    this.birthDateText = birthDateText;
    this.mrnText = mrnText;
    this.patientNameText = patientNameText;
    this.workDescriptionText = workDescriptionText;
    this.restrictedIcon = restrictedIcon;
    this.sensitiveIcon = sensitiveIcon;
  }

  /**
   * parent may be null only when attachToParent is false. When given, it provides the layout
   * params the header's root gets from its XML attributes, whether or not it is attached.
   */
  public static ViewEncounterHeaderBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so bind gets this layout's root; it is attached only on request,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.view_encounter_header, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Returns a binding only when all nine ids resolve. Binding the same tree twice gives two
   * bindings over the same view objects, since nothing is created here, only looked up.
   */
  public static ViewEncounterHeaderBinding bind(View rootView) {
    int id;
    // Lookups stop at the first missing view; id then still names it for the exception.
    missingId: {
      id = R.id.btnEncounterCancel;
      ImageButton cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.btnEncounterUpload;
      Button uploadButton = ViewBindings.findChildViewById(rootView, id);
      if (uploadButton == null) {
        break missingId;
      }

      id = R.id.tvEncounterCSN;
      TextView csnText = ViewBindings.findChildViewById(rootView, id);
      if (csnText == null) {
        break missingId;
      }

      id = R.id.tvEncounterBirthDate;
      TextView birthDateText = ViewBindings.findChildViewById(rootView, id);
      if (birthDateText == null) {
        break missingId;
      }

      id = R.id.tvEncounterMRN;
      TextView mrnText = ViewBindings.findChildViewById(rootView, id);
      if (mrnText == null) {
        break missingId;
      }

      id = R.id.tvEncounterPatientName;
      FFTMTextView patientNameText = ViewBindings.findChildViewById(rootView, id);
      if (patientNameText == null) {
        break missingId;
      }

      id = R.id.tvEncounterWorkDescription;
      TextView workDescriptionText = ViewBindings.findChildViewById(rootView, id);
      if (workDescriptionText == null) {
        break missingId;
      }

      id = R.id.ivEncounterRestrictedIcon;
      ImageView restrictedIcon = ViewBindings.findChildViewById(rootView, id);
      if (restrictedIcon == null) {
        break missingId;
      }

      id = R.id.ivEncounterSensitiveIcon;
      ImageView sensitiveIcon = ViewBindings.findChildViewById(rootView, id);
      if (sensitiveIcon == null) {
        break missingId;
      }

      // The cast to LinearLayout runs last, so any missing child is reported before a root of the
      // wrong type.
      return new ViewEncounterHeaderBinding((LinearLayout) rootView, cancelButton, uploadButton,
          csnText, birthDateText, mrnText, patientNameText, workDescriptionText, restrictedIcon,
          sensitiveIcon);
    }
    // Reached only by a break, with id naming the first null lookup. For example, with
    // btnEncounterUpload absent, only cancelButton was found, the seven later lookups were
    // skipped, and the message names btnEncounterUpload.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
