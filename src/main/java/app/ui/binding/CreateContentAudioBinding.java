/*
 * Holds typed references to the views of the audio-recording fragment layout so callers can reach
 * them without repeated lookups. inflate builds the tree from
 * R.layout.create_content_audio_fragment and hands it to bind. bind looks up seven required
 * descendant views by id in a fixed order. It either returns a binding holding all seven or throws
 * an exception naming the first id it could not find. Every field is final and set once in the
 * private constructor, so a binding keeps the views found at bind time.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bradero.connext.app.view.FFTMScalableOverlayView;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.create_content.RecordButton;
import com.fujifilmusa.medical.connext.R;
import com.lb.auto_fit_textview.AutoResizeTextView;

import androidx.viewbinding.ViewBindings;

public final class CreateContentAudioBinding {
  /**
   * The view passed to bind, exposed only through getRoot. bind casts it to FFTMFragmentLayout, so
   * a root of any other type fails with a ClassCastException.
   */
  private final FFTMFragmentLayout rootView;

  public final RecordButton audioActionButton;

  public final Button permissionButton;

  public final ImageView microphoneIcon;

  public final LinearLayout permissionsLayout;

  public final FFTMScalableOverlayView scalableOverlayView;

  public final AutoResizeTextView recordingTimeText;

  public final FFTMTextView permissionDisabledText;

  private CreateContentAudioBinding(FFTMFragmentLayout rootView,
      RecordButton audioActionButton, Button permissionButton,
      ImageView microphoneIcon, LinearLayout permissionsLayout,
      FFTMScalableOverlayView scalableOverlayView,
      AutoResizeTextView recordingTimeText,
      FFTMTextView permissionDisabledText) {
    this.rootView = rootView;
    this.audioActionButton = audioActionButton;
    this.permissionButton = permissionButton;
    this.microphoneIcon = microphoneIcon;
    this.permissionsLayout = permissionsLayout;
    this.scalableOverlayView = scalableOverlayView;
    this.recordingTimeText = recordingTimeText;
    this.permissionDisabledText = permissionDisabledText;
  }

  public FFTMFragmentLayout getRoot() {
    return rootView;
  }

  /**
   * Callers that pass attachToParent true must also pass a parent, because the parent is used for
   * addView.
   */
  public static CreateContentAudioBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passes false so the inflater uses the parent only to build layout params. Attaching with
    // true would make inflate return the parent instead of the new root, and bind would then
    // search the wrong tree.
    View root = inflater.inflate(R.layout.create_content_audio_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each lookup searches the root's descendants for one id. The labeled block lets any null result
   * jump straight to the error path.
   */
  public static CreateContentAudioBinding bind(View rootView) {
    // Declared outside the block so that after a break it still holds the id that failed. For
    // example, if audioActionButton is found but btnRequestPermission is not, id equals
    // R.id.btnRequestPermission when the message is built.
    int id;
    missingId: {
      id = R.id.audioActionButton;
      RecordButton audioActionButton = ViewBindings.findChildViewById(rootView, id);
      if (audioActionButton == null) {
        break missingId;
      }

      id = R.id.btnRequestPermission;
      Button permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }

      id = R.id.ivMicrophone;
      ImageView microphoneIcon = ViewBindings.findChildViewById(rootView, id);
      if (microphoneIcon == null) {
        break missingId;
      }

      id = R.id.permissionsRequiredLayout;
      LinearLayout permissionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsLayout == null) {
        break missingId;
      }

      id = R.id.scalableOverlayView;
      FFTMScalableOverlayView scalableOverlayView =
          ViewBindings.findChildViewById(rootView, id);
      if (scalableOverlayView == null) {
        break missingId;
      }

      id = R.id.tvAudioRecordingTime;
      AutoResizeTextView recordingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimeText == null) {
        break missingId;
      }

      id = R.id.tvPermissionDisabledMessage;
      FFTMTextView permissionDisabledText = ViewBindings.findChildViewById(rootView, id);
      if (permissionDisabledText == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned non-null, so every field of the new binding
      // is set.
      return new CreateContentAudioBinding((FFTMFragmentLayout) rootView, audioActionButton,
          permissionButton, microphoneIcon, permissionsLayout, scalableOverlayView,
          recordingTimeText, permissionDisabledText);
    }
    // Turns the numeric id into its full resource name, so the exception names the missing view
    // rather than a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
