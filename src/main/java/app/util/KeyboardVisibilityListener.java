/*
 * Resizes an activity's content view so it fits the part of the window that stays visible, such as
 * when a soft keyboard covers the lower part. attach builds an instance that registers a global
 * layout listener on the first child of the content frame. On each layout pass, adjustLayout
 * measures the visible frame and, when its height changes, sets the view's layout height and
 * requests a new layout.
 */
package app.util;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

public class KeyboardVisibilityListener  {
  private View contentView;
  private int lastVisibleHeight;
  private FrameLayout.LayoutParams layoutParams;

  private KeyboardVisibilityListener(Activity activity) {
    FrameLayout content = activity.findViewById(android.R.id.content);
    contentView = content.getChildAt(0);

    // The registered listener holds the only reference to this instance, which keeps it alive
    // after attach discards it.
    contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        adjustLayout();
      }
    });

    layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
  }

  public static void attach(Activity activity) {
    new KeyboardVisibilityListener(activity);
  }

  private int getVisibleHeight() {
    Rect visibleFrame = new Rect();
    contentView.getWindowVisibleDisplayFrame(visibleFrame);
    return (visibleFrame.bottom - visibleFrame.top);
  }

  private void adjustLayout() {
    int newVisibleHeight = getVisibleHeight();
    // lastVisibleHeight starts at 0, so the first layout pass always applies. Example: root 2000,
    // visible 1200, diff 800, which is more than 500, so height becomes 2000 − 800 = 1200. With
    // visible 1900 the diff is 100, and the height is set to 1900.
    if (newVisibleHeight != lastVisibleHeight) {
      int totalHeight = contentView.getRootView().getHeight();
      int diffHeight = totalHeight - newVisibleHeight;
      if (diffHeight > (totalHeight / 4)) {
        // keyboard probably just became visible
        layoutParams.height = totalHeight - diffHeight;
      } else {
        // keyboard probably just became hidden
        layoutParams.height = newVisibleHeight;
      }
      contentView.requestLayout();
      lastVisibleHeight = newVisibleHeight;
    }
  }
}
