/*
 * Binds the main screen: a drawer layout, a navigation view and its footer text, a floating action
 * button, a content frame, a main content layout, and a nested binding for the app bar. bind
 * checks seven ids in a fixed order. The app bar is turned into its own binding as soon as it is
 * found, before the remaining lookups. A missing id ends the chain with an exception naming it,
 * and the root is kept both as getRoot() and as rootLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

public final class MainActivityBinding {
  private final FFTMLayout root;

  /**
   * This field holds a nested binding rather than a view, so the app bar's children are reached
   * through it.
   */
  public final AppBarMainBinding appBarMain;

  public final DrawerLayout drawerLayout;

  public final FloatingActionButton fab;

  public final FrameLayout contentFrame;

  public final LinearLayout mainContentLayout;

  public final NavigationView navigationView;

  public final FFTMLayout rootLayout;

  public final FFTMTextView navFooterText;

  private MainActivityBinding(FFTMLayout root, AppBarMainBinding appBarMain,
      DrawerLayout drawerLayout, FloatingActionButton fab,
      FrameLayout contentFrame, LinearLayout mainContentLayout,
      NavigationView navigationView, FFTMLayout rootLayout,
      FFTMTextView navFooterText) {
    this.root = root;
    this.appBarMain = appBarMain;
    this.drawerLayout = drawerLayout;
    this.fab = fab;
    this.contentFrame = contentFrame;
    this.mainContentLayout = mainContentLayout;
    this.navigationView = navigationView;
    this.rootLayout = rootLayout;
    this.navFooterText = navFooterText;
  }

  public FFTMLayout getRoot() {
    return root;
  }

  public static MainActivityBinding inflate(LayoutInflater inflater) {
    // Passing null and false returns the detached layout root, ready to be set as a screen's
    // content.
    return inflate(inflater, null, false);
  }

  public static MainActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The root is inflated unattached so that bind receives the layout root; the addView below
    // requires a non-null parent.
    View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainActivityBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.appBarMain;
      // The app bar is looked up as a plain View because it is handed straight to its own binding
      // rather than stored.
      View appBarMain = ViewBindings.findChildViewById(rootView, id);
      if (appBarMain == null) {
        break missingId;
      }
      // This call runs before the drawer lookup, and any exception it throws escapes directly
      // without reaching the missing-id handler at the end of this method.
      AppBarMainBinding binding_appBarMain = AppBarMainBinding.bind(appBarMain);

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = ViewBindings.findChildViewById(rootView, id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.flContent;
      FrameLayout contentFrame = ViewBindings.findChildViewById(rootView, id);
      if (contentFrame == null) {
        break missingId;
      }

      id = R.id.llMainContent;
      LinearLayout mainContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainContentLayout == null) {
        break missingId;
      }

      id = R.id.nav_view;
      NavigationView navigationView = ViewBindings.findChildViewById(rootView, id);
      if (navigationView == null) {
        break missingId;
      }

      // The root is obtained by casting rather than by a lookup, so id is left unchanged; a root
      // of another type throws ClassCastException here.
      FFTMLayout rootLayout = (FFTMLayout) rootView;

      id = R.id.tvNavFooter;
      FFTMTextView navFooterText = ViewBindings.findChildViewById(rootView, id);
      if (navFooterText == null) {
        break missingId;
      }

      return new MainActivityBinding((FFTMLayout) rootView, binding_appBarMain, drawerLayout, fab,
          contentFrame, mainContentLayout, navigationView, rootLayout, navFooterText);
    }
    // id holds the last id assigned before the break. For example, with only tvNavFooter absent,
    // this resolves that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
