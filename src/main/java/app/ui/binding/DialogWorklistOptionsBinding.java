/*
 * Binds the worklist-options dialog layout, which offers a primary and a secondary sort spinner,
 * each with a title. inflate builds the tree and passes its top view to bind. bind takes
 * sortContainer from the root LinearLayout, then looks up the four children by id and fails on the
 * first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class DialogWorklistOptionsBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as the private root view; it is never searched for by id.
   */
  @NonNull
  public final LinearLayout sortContainer;

  @NonNull
  public final Spinner spPrimarySortOptions;

  @NonNull
  public final Spinner spSecondarySortOptions;

  @NonNull
  public final FFTMTextView tvSortByPrimaryTitle;

  @NonNull
  public final FFTMTextView tvSortBySecondaryTitle;

  private DialogWorklistOptionsBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout sortContainer, @NonNull Spinner spPrimarySortOptions,
      @NonNull Spinner spSecondarySortOptions, @NonNull FFTMTextView tvSortByPrimaryTitle,
      @NonNull FFTMTextView tvSortBySecondaryTitle) {
    this.rootView = rootView;
    this.sortContainer = sortContainer;
    this.spPrimarySortOptions = spPrimarySortOptions;
    this.spSecondarySortOptions = spSecondarySortOptions;
    this.tvSortByPrimaryTitle = tvSortByPrimaryTitle;
    this.tvSortBySecondaryTitle = tvSortBySecondaryTitle;
  }

  @NonNull
  public static DialogWorklistOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_worklist_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogWorklistOptionsBinding bind(@NonNull View rootView) {
    // A missing view breaks out with its id for the error below.
    int id;
    missingId: {
      // Taken by casting the root, so it needs no id. id is assigned just before each lookup
      // below, and every break follows such an assignment, so the error path always has a value to
      // report.
      LinearLayout sortContainer = (LinearLayout) rootView;

      id = R.id.spPrimarySortOptions;
      Spinner spPrimarySortOptions = ViewBindings.findChildViewById(rootView, id);
      if (spPrimarySortOptions == null) {
        break missingId;
      }

      id = R.id.spSecondarySortOptions;
      Spinner spSecondarySortOptions = ViewBindings.findChildViewById(rootView, id);
      if (spSecondarySortOptions == null) {
        break missingId;
      }

      id = R.id.tvSortByPrimaryTitle;
      FFTMTextView tvSortByPrimaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSortByPrimaryTitle == null) {
        break missingId;
      }

      id = R.id.tvSortBySecondaryTitle;
      FFTMTextView tvSortBySecondaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSortBySecondaryTitle == null) {
        break missingId;
      }

      return new DialogWorklistOptionsBinding((LinearLayout) rootView, sortContainer,
          spPrimarySortOptions, spSecondarySortOptions, tvSortByPrimaryTitle,
          tvSortBySecondaryTitle);
    }
    // For a layout lacking the second spinner, the first lookup passes and id is left at
    // spSecondarySortOptions, so the message ends in id/spSecondarySortOptions.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
