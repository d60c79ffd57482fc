package app.ui.binding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import com.fujifilmusa.medical.connext.R;

/**
 * Views of app_bar_main, included in main_activity as appBarMain; MainActivityBinding binds it
 * through bind.
 */
public final class AppBarMainBinding {
  private final LinearLayout rootView;

  public final Toolbar toolbar;

  private AppBarMainBinding(LinearLayout rootView, Toolbar toolbar) {
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  public static AppBarMainBinding bind(View rootView) {
    int id;
    // Lookups stop at the first missing view; id then still names it for the exception.
    missingId: {
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new AppBarMainBinding((LinearLayout) rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
