package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.viewbinding.ViewBindings;

import com.bradero.connext.app.view.FFTMSimpleFieldView;
import com.bradero.connext.common.view.FFTMLayout;
import com.bradero.connext.common.view.FFTMTextView;
import com.fujifilmusa.medical.connext.R;

public final class LoginActivityBinding {
  private final FFTMLayout root;

  /**
   * This field is declared as an ImageView, not a Button, so only ImageView and View methods are
   * available on it without a cast.
   */
  public final ImageView fingerprintLoginButton;

  public final Button loginButton;

  public final CheckBox rememberUserCheckBox;

  public final ImageView logoView;

  public final LinearLayout biometricLoginLayout;

  public final LinearLayout loginContentLayout;

  public final RelativeLayout loginContentWrapper;

  public final RelativeLayout loginHeaderLayout;

  public final FFTMLayout rootLayout;

  public final FFTMSimpleFieldView passwordField;

  public final FFTMSimpleFieldView usernameField;

  public final ScrollView loginScrollView;

  public final FFTMTextView copyrightText;

  public final FFTMTextView settingsText;

  /**
   * The two field views and the two text views share types pairwise, so their argument positions
   * must match those in the call at the end of bind or the fields get swapped silently.
   */
  private LoginActivityBinding(FFTMLayout root, ImageView fingerprintLoginButton,
      Button loginButton, CheckBox rememberUserCheckBox,
      ImageView logoView, LinearLayout biometricLoginLayout,
      LinearLayout loginContentLayout, RelativeLayout loginContentWrapper,
      RelativeLayout loginHeaderLayout, FFTMLayout rootLayout,
      FFTMSimpleFieldView passwordField, FFTMSimpleFieldView usernameField,
      ScrollView loginScrollView, FFTMTextView copyrightText,
      FFTMTextView settingsText) {
    this.root = root;
    this.fingerprintLoginButton = fingerprintLoginButton;
    this.loginButton = loginButton;
    this.rememberUserCheckBox = rememberUserCheckBox;
    this.logoView = logoView;
    this.biometricLoginLayout = biometricLoginLayout;
    this.loginContentLayout = loginContentLayout;
    this.loginContentWrapper = loginContentWrapper;
    this.loginHeaderLayout = loginHeaderLayout;
    this.rootLayout = rootLayout;
    this.passwordField = passwordField;
    this.usernameField = usernameField;
    this.loginScrollView = loginScrollView;
    this.copyrightText = copyrightText;
    this.settingsText = settingsText;
  }

  public FFTMLayout getRoot() {
    return root;
  }

  public static LoginActivityBinding inflate(LayoutInflater inflater) {
    // A null parent means no layout params are taken from a parent, and the root stays unattached
    // until a caller places it.
    return inflate(inflater, null, false);
  }

  public static LoginActivityBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false here makes inflate return the layout root; the optional addView below needs a non-null
    // parent.
    View root = inflater.inflate(R.layout.login_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static LoginActivityBinding bind(View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported when several are missing. If both btnLogin and
      // tvSettings are absent, only btnLogin is named, because the chain stops at the first null.
      id = R.id.btnFingerprintLogin;
      ImageView fingerprintLoginButton = ViewBindings.findChildViewById(rootView, id);
      if (fingerprintLoginButton == null) {
        break missingId;
      }

      id = R.id.btnLogin;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.cbRememberUserId;
      CheckBox rememberUserCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (rememberUserCheckBox == null) {
        break missingId;
      }

      id = R.id.ivSynapseLogo;
      ImageView logoView = ViewBindings.findChildViewById(rootView, id);
      if (logoView == null) {
        break missingId;
      }

      // The ids are referenced by their exact resource names, which mix underscore and camel-case
      // styles. Renaming an id in the layout means renaming the matching R.id reference here.
      id = R.id.ll_button_biometric_login;
      LinearLayout biometricLoginLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometricLoginLayout == null) {
        break missingId;
      }

      id = R.id.llLoginContent;
      LinearLayout loginContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginContentLayout == null) {
        break missingId;
      }

      id = R.id.rlLoginContentWrapper;
      RelativeLayout loginContentWrapper = ViewBindings.findChildViewById(rootView, id);
      if (loginContentWrapper == null) {
        break missingId;
      }

      id = R.id.rlLoginHeader;
      RelativeLayout loginHeaderLayout = ViewBindings.findChildViewById(rootView, id);
      if (loginHeaderLayout == null) {
        break missingId;
      }

      // The root is taken by cast, so id is not reassigned, and a later failure still names the
      // lookup that failed.
      FFTMLayout rootLayout = (FFTMLayout) rootView;

      // Password and username are both FFTMSimpleFieldView. If these two ids were exchanged, the
      // code would still compile and run while binding each field to the other's view.
      id = R.id.sfvPassword;
      FFTMSimpleFieldView passwordField = ViewBindings.findChildViewById(rootView, id);
      if (passwordField == null) {
        break missingId;
      }

      id = R.id.sfvUsername;
      FFTMSimpleFieldView usernameField = ViewBindings.findChildViewById(rootView, id);
      if (usernameField == null) {
        break missingId;
      }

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

      // Every argument is non-null here, since each lookup above was checked before this point is
      // reached.
      return new LoginActivityBinding((FFTMLayout) rootView, fingerprintLoginButton, loginButton,
          rememberUserCheckBox, logoView, biometricLoginLayout, loginContentLayout,
          loginContentWrapper, loginHeaderLayout, rootLayout, passwordField, usernameField,
          loginScrollView, copyrightText, settingsText);
    }
    // Only reachable by a break, with id holding the first id whose view was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
