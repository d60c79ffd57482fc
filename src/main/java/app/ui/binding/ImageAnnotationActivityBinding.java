/*
 * Gives typed access to the image annotation screen: the PhotoView that shows the image, the
 * DrawItemView, a ConstraintLayout named toolLayout and twelve image buttons named for drawing
 * tools and actions. inflate builds the layout and bind resolves fifteen child ids in a fixed
 * order. Either every field ends up non-null or the first missing id is reported in a
 * NullPointerException. The root is stored twice, as root and as rootLayout, and must be of the
 * declared layout type or the cast in bind fails.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.bradero.annotation.draw.DrawItemView;
import com.bradero.connext.common.view.FFTMLayout;
import com.fujifilmusa.medical.connext.R;
import com.github.chrisbanes.photoview.PhotoView;

public final class ImageAnnotationActivityBinding {
  private final FFTMLayout root;

  public final ImageButton arrowButton;

  public final ImageButton colorButton;

  public final ImageButton discardButton;

  public final ImageButton drawButton;

  public final DrawItemView drawItemView;

  public final FFTMLayout rootLayout;

  public final ImageButton ovalButton;

  public final PhotoView photoView;

  public final ImageButton rectangleButton;

  public final ImageButton redoButton;

  public final ImageButton saveButton;

  public final ImageButton selectionButton;

  public final ImageButton sizeButton;

  public final ImageButton textEditButton;

  public final ConstraintLayout toolLayout;

  public final ImageButton undoButton;

  /**
   * Most arguments share the ImageButton type, so only their positions tell them apart. Swapping
   * two in this list or in the call in bind still compiles but wires a field to the wrong button.
   */
  private ImageAnnotationActivityBinding(FFTMLayout root, ImageButton arrowButton,
      ImageButton colorButton, ImageButton discardButton,
      ImageButton drawButton, DrawItemView drawItemView,
      FFTMLayout rootLayout, ImageButton ovalButton,
      PhotoView photoView, ImageButton rectangleButton,
      ImageButton redoButton, ImageButton saveButton,
      ImageButton selectionButton, ImageButton sizeButton,
      ImageButton textEditButton, ConstraintLayout toolLayout,
      ImageButton undoButton) {
    this.root = root;
    this.arrowButton = arrowButton;
    this.colorButton = colorButton;
    this.discardButton = discardButton;
    this.drawButton = drawButton;
    this.drawItemView = drawItemView;
    this.rootLayout = rootLayout;
    this.ovalButton = ovalButton;
    this.photoView = photoView;
    this.rectangleButton = rectangleButton;
    this.redoButton = redoButton;
    this.saveButton = saveButton;
    this.selectionButton = selectionButton;
    this.sizeButton = sizeButton;
    this.textEditButton = textEditButton;
    this.toolLayout = toolLayout;
    this.undoButton = undoButton;
  }

  public FFTMLayout getRoot() {
    return root;
  }

  public static ImageAnnotationActivityBinding inflate(LayoutInflater inflater) {
    // This is the same as passing a null parent and false, so the returned root has no parent and
    // gets no parent-supplied layout params.
    return inflate(inflater, null, false);
  }

  public static ImageAnnotationActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout root rather than parent, which is what bind
    // expects; a true attachToParent with a null parent would fail in addView.
    View root = inflater.inflate(R.layout.image_annotation_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ImageAnnotationActivityBinding bind(View rootView) {
    int id;
    // Trace when redoButton is absent: the eight lookups before it succeed, id is set to
    // R.id.redoButton, the null check breaks out and the message names redoButton. Views after it
    // are never searched.
    missingId: {
      id = R.id.arrowButton;
      ImageButton arrowButton = ViewBindings.findChildViewById(rootView, id);
      if (arrowButton == null) {
        break missingId;
      }

      id = R.id.colorButton;
      ImageButton colorButton = ViewBindings.findChildViewById(rootView, id);
      if (colorButton == null) {
        break missingId;
      }

      id = R.id.discardButton;
      ImageButton discardButton = ViewBindings.findChildViewById(rootView, id);
      if (discardButton == null) {
        break missingId;
      }

      id = R.id.drawButton;
      ImageButton drawButton = ViewBindings.findChildViewById(rootView, id);
      if (drawButton == null) {
        break missingId;
      }

      id = R.id.drawItemView;
      DrawItemView drawItemView = ViewBindings.findChildViewById(rootView, id);
      if (drawItemView == null) {
        break missingId;
      }

      // The root comes from a cast, not from a lookup, so id keeps its last value and the root
      // itself is never reported as missing.
      FFTMLayout rootLayout = (FFTMLayout) rootView;

      id = R.id.ovalButton;
      ImageButton ovalButton = ViewBindings.findChildViewById(rootView, id);
      if (ovalButton == null) {
        break missingId;
      }

      id = R.id.photoView;
      PhotoView photoView = ViewBindings.findChildViewById(rootView, id);
      if (photoView == null) {
        break missingId;
      }

      id = R.id.rectangleButton;
      ImageButton rectangleButton = ViewBindings.findChildViewById(rootView, id);
      if (rectangleButton == null) {
        break missingId;
      }

      id = R.id.redoButton;
      ImageButton redoButton = ViewBindings.findChildViewById(rootView, id);
      if (redoButton == null) {
        break missingId;
      }

      id = R.id.saveButton;
      ImageButton saveButton = ViewBindings.findChildViewById(rootView, id);
      if (saveButton == null) {
        break missingId;
      }

      id = R.id.selectionButton;
      ImageButton selectionButton = ViewBindings.findChildViewById(rootView, id);
      if (selectionButton == null) {
        break missingId;
      }

      id = R.id.sizeButton;
      ImageButton sizeButton = ViewBindings.findChildViewById(rootView, id);
      if (sizeButton == null) {
        break missingId;
      }

      id = R.id.textEditButton;
      ImageButton textEditButton = ViewBindings.findChildViewById(rootView, id);
      if (textEditButton == null) {
        break missingId;
      }

      id = R.id.toolLayout;
      // Lookups search by id under the root, so the buttons are found wherever they sit in the
      // tree, whether or not they are inside toolLayout.
      ConstraintLayout toolLayout = ViewBindings.findChildViewById(rootView, id);
      if (toolLayout == null) {
        break missingId;
      }

      id = R.id.undoButton;
      ImageButton undoButton = ViewBindings.findChildViewById(rootView, id);
      if (undoButton == null) {
        break missingId;
      }

      // Root and rootLayout are the same object here; the order of the other arguments must match
      // the constructor's parameter list exactly.
      return new ImageAnnotationActivityBinding((FFTMLayout) rootView, arrowButton, colorButton,
          discardButton, drawButton, drawItemView, rootLayout, ovalButton, photoView,
          rectangleButton, redoButton, saveButton, selectionButton, sizeButton, textEditButton,
          toolLayout, undoButton);
    }
    // getResourceName gives the id in package:type/entry form, so the message ends with something
    // like id/undoButton prefixed by the package.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
