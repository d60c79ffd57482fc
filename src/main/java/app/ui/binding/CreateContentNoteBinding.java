/*
 * Binds the views of the note-entry fragment layout: an action-button frame with create and
 * complete buttons, the note text field, a bottom spacer, and the permission block shared with the
 * audio and camera layouts. inflate builds R.layout.create_content_note_fragment and passes it to
 * bind. bind looks up nine required descendant views in order. It returns a binding holding all
 * nine, or throws with the name of the first id not found. Fields are final and assigned once in
 * the private constructor.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bradero.connext.app.view.FFTMScalableOverlayView;
import com.bradero.connext.common.view.FFTMEditText;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class CreateContentNoteBinding {
  /**
   * Root view, exposed by getRoot. bind requires it to be an FFTMFragmentLayout.
   */
  private final FFTMFragmentLayout rootView;

  public final FrameLayout actionButtonLayout;

  public final ImageButton createNoteButton;

  public final ImageButton completeCheckButton;

  public final Button requestPermissionButton;

  public final FFTMEditText noteEditText;

  /**
   * Typed as plain View, so the lookup accepts whatever view type the layout declares under
   * noteBottomSpacerView.
   */
  public final View bottomSpacerView;

  public final LinearLayout permissionsLayout;

  public final FFTMScalableOverlayView scalableOverlayView;

  public final FFTMTextView permissionDisabledText;

  private CreateContentNoteBinding(FFTMFragmentLayout rootView,
      FrameLayout actionButtonLayout, ImageButton createNoteButton,
      ImageButton completeCheckButton, Button requestPermissionButton,
      FFTMEditText noteEditText, View bottomSpacerView,
      LinearLayout permissionsLayout,
      FFTMScalableOverlayView scalableOverlayView,
      FFTMTextView permissionDisabledText) {
    this.rootView = rootView;
    this.actionButtonLayout = actionButtonLayout;
    this.createNoteButton = createNoteButton;
    this.completeCheckButton = completeCheckButton;
    this.requestPermissionButton = requestPermissionButton;
    this.noteEditText = noteEditText;
    this.bottomSpacerView = bottomSpacerView;
    this.permissionsLayout = permissionsLayout;
    this.scalableOverlayView = scalableOverlayView;
    this.permissionDisabledText = permissionDisabledText;
  }

  public FFTMFragmentLayout getRoot() {
    return rootView;
  }

  /**
   * When attachToParent is true the parent must be non-null, because addView is called on it.
   */
  public static CreateContentNoteBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the note layout's own root rather than the
    // parent. The parent still provides layout params.
    View root = inflater.inflate(R.layout.create_content_note_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each of the nine lookups searches the root's descendants for one id. A null result breaks out
   * of the labeled block to the exception path with id still set to that lookup's id.
   */
  public static CreateContentNoteBinding bind(View rootView) {
    // Tracks the id currently being resolved. For example, if actionButtonLayout and btnCreateNote
    // are found but btnNoteCompleteCheck is not, id is R.id.btnNoteCompleteCheck when the message
    // is formed.
    int id;
    missingId: {
      id = R.id.actionButtonLayout;
      FrameLayout actionButtonLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionButtonLayout == null) {
        break missingId;
      }

      id = R.id.btnCreateNote;
      ImageButton createNoteButton = ViewBindings.findChildViewById(rootView, id);
      if (createNoteButton == null) {
        break missingId;
      }

      id = R.id.btnNoteCompleteCheck;
      ImageButton completeCheckButton = ViewBindings.findChildViewById(rootView, id);
      if (completeCheckButton == null) {
        break missingId;
      }

      // Same permission-button id as in the audio and camera layouts, bound here under the field
      // requestPermissionButton.
      id = R.id.btnRequestPermission;
      Button requestPermissionButton = ViewBindings.findChildViewById(rootView, id);
      if (requestPermissionButton == null) {
        break missingId;
      }

      id = R.id.etNoteContents;
      FFTMEditText noteEditText = ViewBindings.findChildViewById(rootView, id);
      if (noteEditText == null) {
        break missingId;
      }

      id = R.id.noteBottomSpacerView;
      View bottomSpacerView = ViewBindings.findChildViewById(rootView, id);
      if (bottomSpacerView == null) {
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

      id = R.id.tvPermissionDisabledMessage;
      FFTMTextView permissionDisabledText = ViewBindings.findChildViewById(rootView, id);
      if (permissionDisabledText == null) {
        break missingId;
      }

      // Runs only when all nine lookups succeeded. A root of another type than FFTMFragmentLayout
      // fails at this cast.
      return new CreateContentNoteBinding((FFTMFragmentLayout) rootView, actionButtonLayout,
          createNoteButton, completeCheckButton, requestPermissionButton, noteEditText,
          bottomSpacerView, permissionsLayout, scalableOverlayView, permissionDisabledText);
    }
    // The resource name of the failing id goes into the exception message so the missing view can
    // be identified.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
