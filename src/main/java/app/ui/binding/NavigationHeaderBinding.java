/*
 * Binds the navigation header: an organisation-switch button, a logo, restricted and sensitive
 * icon images, and two text views, with the root LinearLayout also exposed as headerLayout. Only
 * bind is offered, so callers must pass a header view that is already inflated. bind checks six
 * ids in order and throws an exception naming the first one missing.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;
import com.mikepenz.iconics.view.IconicsButton;

public final class NavigationHeaderBinding {
  private final LinearLayout root;

  public final IconicsButton switchOrganizationButton;

  public final ImageView navLogoView;

  public final ImageView restrictedIconView;

  public final ImageView sensitiveIconView;

  public final LinearLayout headerLayout;

  public final FFTMTextView nameText;

  public final FFTMTextView stmoText;

  private NavigationHeaderBinding(LinearLayout root,
      IconicsButton switchOrganizationButton, ImageView navLogoView,
      ImageView restrictedIconView, ImageView sensitiveIconView,
      LinearLayout headerLayout, FFTMTextView nameText,
      FFTMTextView stmoText) {
    this.root = root;
    this.switchOrganizationButton = switchOrganizationButton;
    this.navLogoView = navLogoView;
    this.restrictedIconView = restrictedIconView;
    this.sensitiveIconView = sensitiveIconView;
    this.headerLayout = headerLayout;
    this.nameText = nameText;
    this.stmoText = stmoText;
  }

  /**
   * rootView must be the header's own root, because the search runs below it and the root is then
   * cast to LinearLayout.
   */
  public static NavigationHeaderBinding bind(View rootView) {
    int id;
    missingId: {
      id = R.id.btnSwitchOrganization;
      IconicsButton switchOrganizationButton = ViewBindings.findChildViewById(rootView, id);
      if (switchOrganizationButton == null) {
        break missingId;
      }

      id = R.id.ivNavLogo;
      ImageView navLogoView = ViewBindings.findChildViewById(rootView, id);
      if (navLogoView == null) {
        break missingId;
      }

      // The restricted and sensitive icons are both ImageViews, so exchanging their ids would
      // still compile but bind each field to the other icon.
      id = R.id.ivRestrictedIcon;
      ImageView restrictedIconView = ViewBindings.findChildViewById(rootView, id);
      if (restrictedIconView == null) {
        break missingId;
      }

      id = R.id.ivSensitiveIcon;
      ImageView sensitiveIconView = ViewBindings.findChildViewById(rootView, id);
      if (sensitiveIconView == null) {
        break missingId;
      }

      // The root comes from a cast, not a lookup, so id is not reassigned and is never reported
      // for it.
      LinearLayout headerLayout = (LinearLayout) rootView;

      id = R.id.tvNavHeaderName;
      FFTMTextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.tvNavHeaderSTMO;
      FFTMTextView stmoText = ViewBindings.findChildViewById(rootView, id);
      if (stmoText == null) {
        break missingId;
      }

      // headerLayout and root are the same object, passed in first and sixth positions.
      return new NavigationHeaderBinding((LinearLayout) rootView, switchOrganizationButton,
          navLogoView, restrictedIconView, sensitiveIconView, headerLayout, nameText, stmoText);
    }
    // Reached only by a break; getResourceName turns the failed id into its package:type/entry
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
