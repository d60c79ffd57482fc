package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fujifilmusa.medical.connext.R;

/**
 * Root of worklist_footer, the filler row under an empty worklist; the adapter sets its height.
 */
public final class WorklistFooterBinding {
  private final FrameLayout rootView;

  private WorklistFooterBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static WorklistFooterBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so bind gets this layout's root; it is attached only on request,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.worklist_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static WorklistFooterBinding bind(View rootView) {
    // The layout has no looked-up children; a root of another type throws ClassCastException.
    return new WorklistFooterBinding((FrameLayout) rootView);
  }
}
