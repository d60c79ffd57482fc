/*
 * Binds the views of the camera fragment layout: the capture, flash and switch buttons, a preload
 * view with its icon, the preview container, a focus overlay, a scalable overlay and a permission
 * block. inflate builds R.layout.create_content_camera_fragment and passes the tree to bind. bind
 * resolves eleven required descendant views one after another. It returns a binding only when all
 * eleven are present; otherwise it throws, naming the first missing id in lookup order. The
 * permission button, permissions layout, scalable overlay and permission-disabled message use the
 * same ids as the audio and note layouts.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bradero.connext.app.view.FFTMScalableOverlayView;
import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.create_content.FocusOverlay;
import com.fujifilmusa.medical.connext.R;

import androidx.viewbinding.ViewBindings;

public final class CreateContentCameraBinding {
  /**
   * Root passed to bind, exposed through getRoot and required to be an FFTMFragmentLayout.
   */
  private final FFTMFragmentLayout rootView;

  public final Button permissionButton;

  public final ImageButton cameraActionButton;

  public final ImageButton flashButton;

  public final ImageButton switchButton;

  public final ImageView preloadIcon;

  public final LinearLayout permissionsLayout;

  public final RelativeLayout preloadView;

  public final FrameLayout previewLayout;

  public final FocusOverlay focusOverlay;

  public final FFTMScalableOverlayView scalableOverlayView;

  public final FFTMTextView permissionDisabledText;

  private CreateContentCameraBinding(FFTMFragmentLayout rootView,
      Button permissionButton, ImageButton cameraActionButton,
      ImageButton flashButton, ImageButton switchButton,
      ImageView preloadIcon, LinearLayout permissionsLayout,
      RelativeLayout preloadView, FrameLayout previewLayout,
      FocusOverlay focusOverlay, FFTMScalableOverlayView scalableOverlayView,
      FFTMTextView permissionDisabledText) {
    this.rootView = rootView;
    this.permissionButton = permissionButton;
    this.cameraActionButton = cameraActionButton;
    this.flashButton = flashButton;
    this.switchButton = switchButton;
    this.preloadIcon = preloadIcon;
    this.permissionsLayout = permissionsLayout;
    this.preloadView = preloadView;
    this.previewLayout = previewLayout;
    this.focusOverlay = focusOverlay;
    this.scalableOverlayView = scalableOverlayView;
    this.permissionDisabledText = permissionDisabledText;
  }

  public FFTMFragmentLayout getRoot() {
    return rootView;
  }

  /**
   * The parent is needed whenever attachToParent is true, since addView is called on it.
   */
  public static CreateContentCameraBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the returned view as the layout's root, so bind
    // searches the right tree. The parent still supplies layout params.
    View root = inflater.inflate(R.layout.create_content_camera_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Resolves the eleven views in the fixed order below, one id at a time. Any null result leaves
   * the labeled block early, so the constructor runs only with every view non-null.
   */
  public static CreateContentCameraBinding bind(View rootView) {
    // Holds the id of the lookup in progress. If several views are absent, only the first in this
    // order is reported. For example, with both cameraFlashButton and preview missing, the message
    // names cameraFlashButton because it is checked before preview.
    int id;
    missingId: {
      id = R.id.btnRequestPermission;
      Button permissionButton = ViewBindings.findChildViewById(rootView, id);
      if (permissionButton == null) {
        break missingId;
      }

      id = R.id.cameraActionButton;
      ImageButton cameraActionButton = ViewBindings.findChildViewById(rootView, id);
      if (cameraActionButton == null) {
        break missingId;
      }

      id = R.id.cameraFlashButton;
      ImageButton flashButton = ViewBindings.findChildViewById(rootView, id);
      if (flashButton == null) {
        break missingId;
      }

      id = R.id.cameraSwitchButton;
      ImageButton switchButton = ViewBindings.findChildViewById(rootView, id);
      if (switchButton == null) {
        break missingId;
      }

      id = R.id.ivPreloadIcon;
      ImageView preloadIcon = ViewBindings.findChildViewById(rootView, id);
      if (preloadIcon == null) {
        break missingId;
      }

      id = R.id.permissionsRequiredLayout;
      LinearLayout permissionsLayout = ViewBindings.findChildViewById(rootView, id);
      if (permissionsLayout == null) {
        break missingId;
      }

      id = R.id.preloadView;
      RelativeLayout preloadView = ViewBindings.findChildViewById(rootView, id);
      if (preloadView == null) {
        break missingId;
      }

      // The preview id is bound as a FrameLayout, so the layout must declare a FrameLayout, or a
      // subclass of it, under that id.
      id = R.id.preview;
      FrameLayout previewLayout = ViewBindings.findChildViewById(rootView, id);
      if (previewLayout == null) {
        break missingId;
      }

      // The rect_overlay id is bound to the FocusOverlay field.
      id = R.id.rect_overlay;
      FocusOverlay focusOverlay = ViewBindings.findChildViewById(rootView, id);
      if (focusOverlay == null) {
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

      // All lookups have succeeded by this point; the cast to FFTMFragmentLayout is the one
      // remaining way bind can fail.
      return new CreateContentCameraBinding((FFTMFragmentLayout) rootView, permissionButton,
          cameraActionButton, flashButton, switchButton, preloadIcon, permissionsLayout,
          preloadView, previewLayout, focusOverlay, scalableOverlayView, permissionDisabledText);
    }
    // Converts the failing numeric id into its resource name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
