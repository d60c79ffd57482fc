/*
 * Binds the body map layout, which has no child views with IDs to look up. bind only casts the
 * inflated root to FFTMLayout and stores it twice: as the private rootView that getRoot returns,
 * and as the public rootLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bradero.connext.common.view.FFTMLayout;
import com.fujifilmusa.medical.connext.R;

public final class BodyMapActivityBinding {
  @NonNull
  private final FFTMLayout rootView;

  @NonNull
  public final FFTMLayout rootLayout;

  private BodyMapActivityBinding(@NonNull FFTMLayout rootView, @NonNull FFTMLayout rootLayout) {
    this.rootView = rootView;
    this.rootLayout = rootLayout;
  }

  @NonNull
  public FFTMLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BodyMapActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BodyMapActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.body_map_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BodyMapActivityBinding bind(@NonNull View rootView) {
    // Casting null succeeds in Java, and no child lookup here would touch rootView. Without this
    // check a null root would be stored silently instead of failing at once.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of any other type throws ClassCastException here.
    FFTMLayout rootLayout = (FFTMLayout) rootView;

    return new BodyMapActivityBinding((FFTMLayout) rootView, rootLayout);
  }
}
