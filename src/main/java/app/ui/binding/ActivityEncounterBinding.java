package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMLayout;
import com.bradero.connext.encounter.EncounterHeaderView;
import com.fujifilmusa.medical.connext.R;
import com.mikepenz.iconics.view.IconicsButton;

/**
 * Views of activity_encounter. The FFTMLayout root and the EncounterHeaderView both need an
 * EncounterActivity as their context.
 */
public final class ActivityEncounterBinding {
  private final FFTMLayout rootView;

  public final IconicsButton addButton;

  public final EncounterHeaderView headerBinding;

  public final RecyclerView recyclerView;

  private ActivityEncounterBinding(FFTMLayout rootView, IconicsButton addButton,
      EncounterHeaderView headerBinding, RecyclerView recyclerView) {
    this.rootView = rootView;
    this.addButton = addButton;
    this.headerBinding = headerBinding;
    this.recyclerView = recyclerView;
  }

  public FFTMLayout getRoot() {
    return rootView;
  }

  public static ActivityEncounterBinding inflate(LayoutInflater inflater) {
    // No parent: the root keeps no container layout params and is not attached.
    View root = inflater.inflate(R.layout.activity_encounter, null, false);
    return bind(root);
  }

  public static ActivityEncounterBinding bind(View rootView) {
    int id;
    // Lookups stop at the first missing view; id then still names it for the exception.
    missingId: {
      id = R.id.btnEncounterAdd;
      IconicsButton addButton = ViewBindings.findChildViewById(rootView, id);
      if (addButton == null) {
        break missingId;
      }

      id = R.id.encounterHeaderView;
      EncounterHeaderView headerBinding = ViewBindings.findChildViewById(rootView, id);
      if (headerBinding == null) {
        break missingId;
      }

      id = R.id.encounterRecyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      return new ActivityEncounterBinding((FFTMLayout) rootView, addButton, headerBinding,
          recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
