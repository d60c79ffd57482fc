/*
 * Collects the content review screen's header, footer and view pager from its layout, with the
 * root layout exposed both by getRoot() and as rootLayout. The one-argument inflate yields a
 * detached root that a caller can set as a screen's content; the three-argument form can attach it
 * to a parent. bind checks footer, header and pager in that order and throws an exception naming
 * the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMLayout;
import com.bradero.connext.review_content.ContentReviewFooterView;
import com.bradero.connext.review_content.ContentReviewHeaderView;
import com.bradero.connext.review_content.ContentViewPager;
import com.fujifilmusa.medical.connext.R;

public final class ContentReviewActivityBinding {
  private final FFTMLayout root;

  public final ContentReviewFooterView footerView;

  public final ContentReviewHeaderView headerView;

  public final FFTMLayout rootLayout;

  public final ContentViewPager viewPager;

  private ContentReviewActivityBinding(FFTMLayout root,
      ContentReviewFooterView footerView, ContentReviewHeaderView headerView,
      FFTMLayout rootLayout, ContentViewPager viewPager) {
    this.root = root;
    this.footerView = footerView;
    this.headerView = headerView;
    this.rootLayout = rootLayout;
    this.viewPager = viewPager;
  }

  public FFTMLayout getRoot() {
    return root;
  }

  public static ContentReviewActivityBinding inflate(LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  public static ContentReviewActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root view is always what bind receives; attaching is a separate step, and it needs
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.content_review_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ContentReviewActivityBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.contentReviewFooterView;
      ContentReviewFooterView footerView = ViewBindings.findChildViewById(rootView, id);
      if (footerView == null) {
        break missingId;
      }

      id = R.id.contentReviewHeaderView;
      ContentReviewHeaderView headerView = ViewBindings.findChildViewById(rootView, id);
      if (headerView == null) {
        break missingId;
      }

      // Casting here does not reassign id, so if the pager lookup that follows fails, the pager's
      // id is reported, not the header's.
      FFTMLayout rootLayout = (FFTMLayout) rootView;

      id = R.id.contentViewPager;
      ContentViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // The first and fourth arguments are the same object, so getRoot() and rootLayout always
      // refer to one view.
      return new ContentReviewActivityBinding((FFTMLayout) rootView, footerView, headerView,
          rootLayout, viewPager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
