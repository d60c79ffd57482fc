/*
 * Binds the views of the create-content activity layout: a thumbnail strip, a bottom bar, a tab
 * layout, a view pager, a return button and a recording-time label. The one-argument inflate
 * delegates to the three-argument form with no parent. That form inflates
 * R.layout.create_content_activity and passes the tree to bind. bind looks up all six views in
 * order and throws, naming the first missing id, if any is absent. The root must be an FFTMLayout
 * for the cast in bind to succeed.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.bradero.connext.common.view.FFTMLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.bradero.connext.common.view.TouchControlViewPager;
import com.bradero.connext.create_content.ContentThumbnailScrollView;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.tabs.TabLayout;

import androidx.viewbinding.ViewBindings;

public final class CreateContentBinding {
  /**
   * Root of the inflated tree, available through getRoot. It is the view bind received, cast to
   * FFTMLayout.
   */
  private final FFTMLayout rootView;

  public final ContentThumbnailScrollView thumbnailScrollView;

  public final LinearLayout bottomLayout;

  public final TabLayout tabLayout;

  public final TouchControlViewPager viewPager;

  public final ImageButton returnEncounterButton;

  public final FFTMTextView recordingTimeText;

  private CreateContentBinding(FFTMLayout rootView,
      ContentThumbnailScrollView thumbnailScrollView,
      LinearLayout bottomLayout, TabLayout tabLayout,
      TouchControlViewPager viewPager, ImageButton returnEncounterButton,
      FFTMTextView recordingTimeText) {
    this.rootView = rootView;
    this.thumbnailScrollView = thumbnailScrollView;
    this.bottomLayout = bottomLayout;
    this.tabLayout = tabLayout;
    this.viewPager = viewPager;
    this.returnEncounterButton = returnEncounterButton;
    this.recordingTimeText = recordingTimeText;
  }

  public FFTMLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching, so the root gets no layout params from a parent and
   * the caller must add it to a container itself.
   */
  public static CreateContentBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CreateContentBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Uses false here and attaches afterwards with addView, so the returned view is always the new
    // root and never the parent.
    View root = inflater.inflate(R.layout.create_content_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up the six required descendant views in the order of the fields. The first null result
   * breaks out of the labeled block, skips the constructor and reaches the exception.
   */
  public static CreateContentBinding bind(View rootView) {
    // Keeps the id of the last lookup tried. After a break it names the view that was not found;
    // for example, if only tvRecordingTime is absent, the message is built from
    // R.id.tvRecordingTime.
    int id;
    missingId: {
      id = R.id.contentThumbnailScrollView;
      ContentThumbnailScrollView thumbnailScrollView =
          ViewBindings.findChildViewById(rootView, id);
      if (thumbnailScrollView == null) {
        break missingId;
      }

      id = R.id.createContentBottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.createContentTabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }

      id = R.id.createContentViewPager;
      TouchControlViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.returnEncounterButton;
      ImageButton returnEncounterButton = ViewBindings.findChildViewById(rootView, id);
      if (returnEncounterButton == null) {
        break missingId;
      }

      id = R.id.tvRecordingTime;
      FFTMTextView recordingTimeText = ViewBindings.findChildViewById(rootView, id);
      if (recordingTimeText == null) {
        break missingId;
      }

      // Only reached after every lookup succeeded; a root that is not an FFTMLayout throws a
      // ClassCastException at this cast.
      return new CreateContentBinding((FFTMLayout) rootView, thumbnailScrollView, bottomLayout,
          tabLayout, viewPager, returnEncounterButton, recordingTimeText);
    }
    // getResourceName yields the readable resource name for the failing id, which the exception
    // message carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
