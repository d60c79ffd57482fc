/*
 * Binds the patient search results activity layout, exposing its RecyclerView and Toolbar and the
 * FFTMLayout root through getRoot. inflate builds the tree and calls bind, which resolves both
 * children by ID and throws a NullPointerException naming the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMLayout;
import com.fujifilmusa.medical.connext.R;

public final class PatientSearchResultsBinding {
  private final FFTMLayout rootView;

  public final RecyclerView searchRecyclerView;

  public final Toolbar toolbar;

  private PatientSearchResultsBinding(FFTMLayout rootView, RecyclerView searchRecyclerView,
      Toolbar toolbar) {
    this.rootView = rootView;
    this.searchRecyclerView = searchRecyclerView;
    this.toolbar = toolbar;
  }

  public FFTMLayout getRoot() {
    return rootView;
  }

  /**
   * Activity form: no parent, so nothing is attached and the root gets no layout parameters from a
   * container.
   */
  public static PatientSearchResultsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static PatientSearchResultsBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Not attached by the inflater; a true attachToParent adds the view here and then requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.patient_search_results_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PatientSearchResultsBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.searchRecyclerView;
      RecyclerView searchRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (searchRecyclerView == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast only after both lookups succeed; a root that is not an FFTMLayout then
      // throws ClassCastException.
      return new PatientSearchResultsBinding((FFTMLayout) rootView, searchRecyclerView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
