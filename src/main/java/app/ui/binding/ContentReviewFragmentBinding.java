/*
 * Gives typed access to the views of the content review fragment layout, whose root must be an
 * FFTMFragmentLayout. inflate builds the tree and calls bind, which resolves five required
 * children by ID and throws a NullPointerException naming the first missing one. getRoot returns
 * the root object that was bound.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMFragmentLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class ContentReviewFragmentBinding {
  private final FFTMFragmentLayout rootView;

  public final RelativeLayout actionMessageLayout;

  public final ProgressBar actionProgressBar;

  public final FrameLayout contentReviewItemLayout;

  public final FFTMTextView actionTitleText;

  public final FFTMTextView unavailableText;

  private ContentReviewFragmentBinding(FFTMFragmentLayout rootView,
      RelativeLayout actionMessageLayout, ProgressBar actionProgressBar,
      FrameLayout contentReviewItemLayout, FFTMTextView actionTitleText,
      FFTMTextView unavailableText) {
    this.rootView = rootView;
    this.actionMessageLayout = actionMessageLayout;
    this.actionProgressBar = actionProgressBar;
    this.contentReviewItemLayout = contentReviewItemLayout;
    this.actionTitleText = actionTitleText;
    this.unavailableText = unavailableText;
  }

  public FFTMFragmentLayout getRoot() {
    return rootView;
  }

  public static ContentReviewFragmentBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // The inflater is told not to attach and uses parent only for layout parameters; attaching
    // happens through addView, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.content_review_fragment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContentReviewFragmentBinding bind(View rootView) {
    // Holds the ID of the lookup in progress, so after a break it identifies exactly which view
    // was missing.
    int id;
    missingId: {
      // Lookups run in this order, so if several views are absent only the first one here is
      // named, for example actionProgressBar is reported before tvContentUnavailable.
      id = R.id.actionMessageLayout;
      RelativeLayout actionMessageLayout = ViewBindings.findChildViewById(rootView, id);
      if (actionMessageLayout == null) {
        break missingId;
      }

      id = R.id.actionProgressBar;
      ProgressBar actionProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (actionProgressBar == null) {
        break missingId;
      }

      id = R.id.contentReviewItemLayout;
      FrameLayout contentReviewItemLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentReviewItemLayout == null) {
        break missingId;
      }

      id = R.id.tvActionTitle;
      FFTMTextView actionTitleText = ViewBindings.findChildViewById(rootView, id);
      if (actionTitleText == null) {
        break missingId;
      }

      id = R.id.tvContentUnavailable;
      FFTMTextView unavailableText = ViewBindings.findChildViewById(rootView, id);
      if (unavailableText == null) {
        break missingId;
      }

      // The root is cast only after all five lookups succeed, so a missing child is reported
      // before a wrong root type could raise ClassCastException.
      return new ContentReviewFragmentBinding((FFTMFragmentLayout) rootView, actionMessageLayout,
          actionProgressBar, contentReviewItemLayout, actionTitleText, unavailableText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
