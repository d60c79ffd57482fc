/*
 * Binds the settings dialog layout, which gathers five option checkboxes, two editable server
 * fields for address and port, and several labels and headings under one root LinearLayout.
 * inflate builds the view tree from the layout resource and gives its top view to bind. bind
 * resolves fourteen children by id and takes getRoot from the root itself. It builds the holder
 * only when all fourteen are present, and the holder keeps nothing but these view references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMEditText;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class DialogSettingsBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cbAddImageOverlay;

  @NonNull
  public final CheckBox cbAllowBiometricAuthentication;

  @NonNull
  public final CheckBox cbAllowPhotoLibrary;

  @NonNull
  public final CheckBox cbUseEncounterWorkflow;

  @NonNull
  public final CheckBox cbUseHTTPS;

  @NonNull
  public final FFTMEditText etServerAddress;

  @NonNull
  public final FFTMEditText etServerPort;

  /**
   * Not a child view: bind assigns the root LinearLayout here, so this duplicates the private root
   * reference.
   */
  @NonNull
  public final LinearLayout getRoot;

  @NonNull
  public final FFTMTextView tvBiometricErrorMessage;

  @NonNull
  public final FFTMTextView tvCameraSetupInfo;

  @NonNull
  public final FFTMTextView tvFullServerName;

  @NonNull
  public final FFTMTextView tvSecuritySettingsHeading;

  @NonNull
  public final FFTMTextView tvServerAddressLabel;

  @NonNull
  public final FFTMTextView tvServerInformationTitle;

  @NonNull
  public final FFTMTextView tvServerPortLabel;

  /**
   * Private, so instances come only from bind after every lookup has succeeded. The parameter
   * order matches both the field order and the call in bind, so adding a view means changing all
   * three together.
   */
  private DialogSettingsBinding(@NonNull LinearLayout rootView,
      @NonNull CheckBox cbAddImageOverlay, @NonNull CheckBox cbAllowBiometricAuthentication,
      @NonNull CheckBox cbAllowPhotoLibrary, @NonNull CheckBox cbUseEncounterWorkflow,
      @NonNull CheckBox cbUseHTTPS, @NonNull FFTMEditText etServerAddress,
      @NonNull FFTMEditText etServerPort, @NonNull LinearLayout getRoot,
      @NonNull FFTMTextView tvBiometricErrorMessage, @NonNull FFTMTextView tvCameraSetupInfo,
      @NonNull FFTMTextView tvFullServerName, @NonNull FFTMTextView tvSecuritySettingsHeading,
      @NonNull FFTMTextView tvServerAddressLabel, @NonNull FFTMTextView tvServerInformationTitle,
      @NonNull FFTMTextView tvServerPortLabel) {
    this.rootView = rootView;
    this.cbAddImageOverlay = cbAddImageOverlay;
    this.cbAllowBiometricAuthentication = cbAllowBiometricAuthentication;
    this.cbAllowPhotoLibrary = cbAllowPhotoLibrary;
    this.cbUseEncounterWorkflow = cbUseEncounterWorkflow;
    this.cbUseHTTPS = cbUseHTTPS;
    this.etServerAddress = etServerAddress;
    this.etServerPort = etServerPort;
    this.getRoot = getRoot;
    this.tvBiometricErrorMessage = tvBiometricErrorMessage;
    this.tvCameraSetupInfo = tvCameraSetupInfo;
    this.tvFullServerName = tvFullServerName;
    this.tvSecuritySettingsHeading = tvSecuritySettingsHeading;
    this.tvServerAddressLabel = tvServerAddressLabel;
    this.tvServerInformationTitle = tvServerInformationTitle;
    this.tvServerPortLabel = tvServerPortLabel;
  }

  @NonNull
  public static DialogSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns the settings root rather than the parent;
    // passing the parent still supplies its layout params.
    View root = inflater.inflate(R.layout.dialog_settings, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSettingsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    // The fourteen children are searched in the order written. Each step sets id before its
    // lookup, so a break leaves id pointing at the view that failed.
    missingId: {
      id = R.id.cbAddImageOverlay;
      CheckBox cbAddImageOverlay = ViewBindings.findChildViewById(rootView, id);
      if (cbAddImageOverlay == null) {
        break missingId;
      }

      id = R.id.cbAllowBiometricAuthentication;
      CheckBox cbAllowBiometricAuthentication = ViewBindings.findChildViewById(rootView, id);
      if (cbAllowBiometricAuthentication == null) {
        break missingId;
      }

      id = R.id.cbAllowPhotoLibrary;
      CheckBox cbAllowPhotoLibrary = ViewBindings.findChildViewById(rootView, id);
      if (cbAllowPhotoLibrary == null) {
        break missingId;
      }

      id = R.id.cbUseEncounterWorkflow;
      CheckBox cbUseEncounterWorkflow = ViewBindings.findChildViewById(rootView, id);
      if (cbUseEncounterWorkflow == null) {
        break missingId;
      }

      id = R.id.cbUseHTTPS;
      CheckBox cbUseHTTPS = ViewBindings.findChildViewById(rootView, id);
      if (cbUseHTTPS == null) {
        break missingId;
      }

      id = R.id.etServerAddress;
      FFTMEditText etServerAddress = ViewBindings.findChildViewById(rootView, id);
      if (etServerAddress == null) {
        break missingId;
      }

      id = R.id.etServerPort;
      FFTMEditText etServerPort = ViewBindings.findChildViewById(rootView, id);
      if (etServerPort == null) {
        break missingId;
      }

      // A root cast, not a search, placed in field order among the lookups. It does not change id,
      // and a root that is not a LinearLayout throws ClassCastException here even if all earlier
      // lookups passed.
      LinearLayout getRoot = (LinearLayout) rootView;

      id = R.id.tvBiometricErrorMessage;
      FFTMTextView tvBiometricErrorMessage = ViewBindings.findChildViewById(rootView, id);
      if (tvBiometricErrorMessage == null) {
        break missingId;
      }

      id = R.id.tvCameraSetupInfo;
      FFTMTextView tvCameraSetupInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvCameraSetupInfo == null) {
        break missingId;
      }

      id = R.id.tvFullServerName;
      FFTMTextView tvFullServerName = ViewBindings.findChildViewById(rootView, id);
      if (tvFullServerName == null) {
        break missingId;
      }

      id = R.id.tvSecuritySettingsHeading;
      FFTMTextView tvSecuritySettingsHeading = ViewBindings.findChildViewById(rootView, id);
      if (tvSecuritySettingsHeading == null) {
        break missingId;
      }

      id = R.id.tvServerAddressLabel;
      FFTMTextView tvServerAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServerAddressLabel == null) {
        break missingId;
      }

      id = R.id.tvServerInformationTitle;
      FFTMTextView tvServerInformationTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvServerInformationTitle == null) {
        break missingId;
      }

      id = R.id.tvServerPortLabel;
      FFTMTextView tvServerPortLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvServerPortLabel == null) {
        break missingId;
      }

      // The root is cast a second time for the private field, and both casts yield the same object
      // as getRoot.
      return new DialogSettingsBinding((LinearLayout) rootView, cbAddImageOverlay,
          cbAllowBiometricAuthentication, cbAllowPhotoLibrary, cbUseEncounterWorkflow, cbUseHTTPS,
          etServerAddress, etServerPort, getRoot, tvBiometricErrorMessage, tvCameraSetupInfo,
          tvFullServerName, tvSecuritySettingsHeading, tvServerAddressLabel,
          tvServerInformationTitle, tvServerPortLabel);
    }
    // Example: a layout lacking the port field passes the first six lookups and breaks on the
    // seventh, so the message ends in id/etServerPort.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
