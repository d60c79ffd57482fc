/*
 * Binds the views of the login activity layout, whose root must be an FFTMLayout, to typed fields.
 * Callers either inflate it, with or without a parent, or hand an existing root to bind. bind
 * resolves eight children by ID in order and throws a NullPointerException naming the first
 * missing one. The root itself is exposed both by getRoot and as loginLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.common.view.FFTMLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class OktaLoginBinding {
  private final FFTMLayout rootView;

  public final Button loginWithOktaButton;

  public final ImageView synapseLogo;

  public final LinearLayout loginContent;

  public final RelativeLayout loginContentWrapper;

  public final RelativeLayout loginHeader;

  /**
   * Refers to the same object as the root view, so it matches getRoot.
   */
  public final FFTMLayout loginLayout;

  public final ScrollView loginScrollView;

  public final FFTMTextView copyrightText;

  public final FFTMTextView settingsText;

  private OktaLoginBinding(FFTMLayout rootView, Button loginWithOktaButton, ImageView synapseLogo,
      LinearLayout loginContent, RelativeLayout loginContentWrapper, RelativeLayout loginHeader,
      FFTMLayout loginLayout, ScrollView loginScrollView, FFTMTextView copyrightText,
      FFTMTextView settingsText) {
    this.rootView = rootView;
    this.loginWithOktaButton = loginWithOktaButton;
    this.synapseLogo = synapseLogo;
    this.loginContent = loginContent;
    this.loginContentWrapper = loginContentWrapper;
    this.loginHeader = loginHeader;
    this.loginLayout = loginLayout;
    this.loginScrollView = loginScrollView;
    this.copyrightText = copyrightText;
    this.settingsText = settingsText;
  }

  public FFTMLayout getRoot() {
    return rootView;
  }

  /**
   * For activity use: with a null parent the root gets no layout parameters from a container and
   * is never attached.
   */
  public static OktaLoginBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static OktaLoginBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Passing false leaves attaching to the explicit addView below; if attachToParent is true,
    // parent must not be null or addView throws.
    View root = inflater.inflate(R.layout.okta_login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static OktaLoginBinding bind(View rootView) {
    // Set before each lookup, so once a break leaves the block it still holds the ID that failed.
    int id;
    missingId: {
      // The order of lookups decides which ID is reported when several are missing; for example,
      // with both btnLoginWithOkta and tvSettings absent, btnLoginWithOkta is named.
      id = R.id.btnLoginWithOkta;
      Button loginWithOktaButton = ViewBindings.findChildViewById(rootView, id);
      if (loginWithOktaButton == null) {
        break missingId;
      }

      id = R.id.ivSynapseLogo;
      ImageView synapseLogo = ViewBindings.findChildViewById(rootView, id);
      if (synapseLogo == null) {
        break missingId;
      }

      id = R.id.llLoginContent;
      LinearLayout loginContent = ViewBindings.findChildViewById(rootView, id);
      if (loginContent == null) {
        break missingId;
      }

      id = R.id.rlLoginContentWrapper;
      RelativeLayout loginContentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (loginContentWrapper == null) {
        break missingId;
      }

      id = R.id.rlLoginHeader;
      RelativeLayout loginHeader = ViewBindings.findChildViewById(rootView, id);
      if (loginHeader == null) {
        break missingId;
      }

      // The cast sits after five lookups, so a root that is not an FFTMLayout throws
      // ClassCastException only after those five views were found.
      FFTMLayout loginLayout = (FFTMLayout) rootView;

      id = R.id.svLoginContent;
      ScrollView loginScrollView = ViewBindings.findChildViewById(rootView, id);
      if (loginScrollView == null) {
        break missingId;
      }

      id = R.id.tvCopyright;
      FFTMTextView copyrightText = ViewBindings.findChildViewById(rootView, id);
      if (copyrightText == null) {
        break missingId;
      }

      id = R.id.tvSettings;
      FFTMTextView settingsText = ViewBindings.findChildViewById(rootView, id);
      if (settingsText == null) {
        break missingId;
      }

      return new OktaLoginBinding((FFTMLayout) rootView, loginWithOktaButton, synapseLogo,
          loginContent, loginContentWrapper, loginHeader, loginLayout, loginScrollView,
          copyrightText, settingsText);
    }
    // Only the failure path reaches here; the resource name makes the message readable instead of
    // a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
