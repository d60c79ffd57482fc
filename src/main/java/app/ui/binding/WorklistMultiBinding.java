/*
 * Maps the worklist_multi layout onto typed fields. inflate builds it under an optional parent and
 * hands the root to bind. bind resolves nine child views by id: the day buttons, filter button,
 * date label, progress bar, list, swipe area and refresh layout. It returns a binding holding
 * them, or throws naming the first id it could not find. Every field is final and set once in the
 * private constructor, so a binding always refers to a single inflated tree. The root is cast to
 * FFTMFragmentLayout only after all children are found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.worklist.WorklistLayout;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.widget.IconButton;

/**
 * Views of worklist_multi. The list sits in a SwipeRefreshLayout inside a FrameLayout, which the
 * fragment reaches as the list's grandparent.
 */
public final class WorklistMultiBinding {
  /**
   * Returned by getRoot. A root of any other class throws ClassCastException in bind, once all
   * nine lookups have succeeded.
   */
  private final FFTMFragmentLayout rootView;

  public final Button nextDayButton;

  public final Button previousDayButton;

  public final Button todayButton;

  /**
   * Typed as IconButton, unlike the three day buttons, so the view at btnWorklistFilter must be of
   * that class.
   */
  public final IconButton filterButton;

  public final FFTMTextView dateLabel;

  public final ProgressBar progressView;

  public final RecyclerView worklistRecyclerView;

  /**
   * The view at worklistSwipeArea must be a WorklistLayout, or the assignment in bind throws
   * ClassCastException instead of the missing-view exception.
   */
  public final WorklistLayout swipeArea;

  public final SwipeRefreshLayout swipeRefreshLayout;

  private WorklistMultiBinding(FFTMFragmentLayout rootView, Button nextDayButton,
      Button previousDayButton, Button todayButton, IconButton filterButton,
      FFTMTextView dateLabel, ProgressBar progressView, RecyclerView worklistRecyclerView,
      WorklistLayout swipeArea, SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.nextDayButton = nextDayButton;
    this.previousDayButton = previousDayButton;
    this.todayButton = todayButton;
    this.filterButton = filterButton;
    this.dateLabel = dateLabel;
    this.progressView = progressView;
    this.worklistRecyclerView = worklistRecyclerView;
    this.swipeArea = swipeArea;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  public FFTMFragmentLayout getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false. When given, it supplies the root's
   * layout params even if the root is not added to it.
   */
  public static WorklistMultiBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflated detached so bind gets this layout's root; it is attached only on request,
    // which then needs a non-null parent.
    View root = inflater.inflate(R.layout.worklist_multi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Each child is looked up by id beneath rootView rather than by position, so its depth in the
   * tree does not change the result. The list, swipe area and refresh layout are each found
   * directly.
   */
  public static WorklistMultiBinding bind(View rootView) {
    int id;
    // Lookups stop at the first missing view; id then still names it for the exception.
    missingId: {
      id = R.id.btnWorklistNextDay;
      Button nextDayButton = ViewBindings.findChildViewById(rootView, id);
      if (nextDayButton == null) {
        break missingId;
      }

      id = R.id.btnWorklistPreviousDay;
      Button previousDayButton = ViewBindings.findChildViewById(rootView, id);
      if (previousDayButton == null) {
        break missingId;
      }

      id = R.id.btnWorklistToday;
      Button todayButton = ViewBindings.findChildViewById(rootView, id);
      if (todayButton == null) {
        break missingId;
      }

      id = R.id.btnWorklistFilter;
      IconButton filterButton = ViewBindings.findChildViewById(rootView, id);
      if (filterButton == null) {
        break missingId;
      }

      id = R.id.tvWorklistDate;
      FFTMTextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.worklistProgress;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      id = R.id.worklistRecyclerView;
      RecyclerView worklistRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (worklistRecyclerView == null) {
        break missingId;
      }

      id = R.id.worklistSwipeArea;
      WorklistLayout swipeArea = ViewBindings.findChildViewById(rootView, id);
      if (swipeArea == null) {
        break missingId;
      }

      // Last lookup. Reaching it means the eight views above were all found.
      id = R.id.worklistSwipeRefresh;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      // The cast sits after every lookup, so a missing child is always reported before a root of
      // the wrong type.
      return new WorklistMultiBinding((FFTMFragmentLayout) rootView, nextDayButton,
          previousDayButton, todayButton, filterButton, dateLabel, progressView,
          worklistRecyclerView, swipeArea, swipeRefreshLayout);
    }
    // Reached only through a break. For example, with worklistProgress absent, the five views
    // before it were found, the list, swipe area and refresh layout were never looked up, and the
    // message names worklistProgress.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
