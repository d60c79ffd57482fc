/*
 * Builds preconfigured MaterialDialog builders for confirmations, text messages, custom views,
 * progress indicators and organization pickers, colouring titles, buttons, ripples and progress
 * widgets with the primaryDark color resource. Each method returns an unbuilt builder, so a caller
 * can add settings before building and showing it. Button clicks go to an optional
 * BiometricCallback through onPositive and onNegative, and a null callback is ignored at click
 * time. The two organization pickers instead hand the chosen list entry to a BiometricDialogs
 * listener. createDialogWithExtra and createConfirmDialog delegate to createDialogOptionalCancel,
 * and the other methods configure their builders directly.
 */
package app.auth;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.bradero.connext.app.model.Organization;
import com.bradero.connext.app.model.realm.OrganizationRealm;
import com.bradero.connext.common.view.ContentSpec;
import com.fujifilmusa.medical.connext.R;
import com.joanzapata.iconify.IconDrawable;

import java.util.List;

import adapter.ChoiceAdapter;
import biometric.BiometricCallback;
import biometric.BiometricDialogs;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import app.util.StringUtils;

/**
 * Holds only static factory methods; being abstract, it cannot be instantiated directly.
 */
public abstract class DialogFactory {

  /**
   * The same as createConfirmDialog, with the text from negativeResId added to the returned builder.
   */
  public static MaterialDialog.Builder createDialogWithExtra(Context context, int titleResId, int contentResId, int okResId, int negativeResId, final BiometricCallback callback) {
    // Passing true wires the onNegative forwarding and sets a Cancel label; the next statement
    // overwrites that label with the StringUtils text for negativeResId, while the negative click
    // still reaches callback.onNegative.
    MaterialDialog.Builder dialogBuilder = createDialogOptionalCancel(context, titleResId, contentResId, okResId, true, callback);
    dialogBuilder.negativeText(StringUtils.getString(negativeResId));
    return dialogBuilder;
  }

  /**
   * Gives a positive button and a Cancel button, both forwarded to the callback.
   */
  public static MaterialDialog.Builder createConfirmDialog(Context context, int titleResId, int contentResId, int okResId, final BiometricCallback callback) {
    return createDialogOptionalCancel(context, titleResId, contentResId, okResId, true, callback);
  }

  /**
   * With addCancelButton false the dialog has no negative button, so callback.onNegative can never
   * fire from it. The callback is checked for null inside each click handler, so passing null
   * yields a dialog whose buttons notify no one.
   */
  public static MaterialDialog.Builder createDialogOptionalCancel(Context context, int titleResId, int contentResId, int okResId, boolean addCancelButton, BiometricCallback callback) {
    MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .content(contentResId)
            .positiveText(okResId)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark)
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onPositive();
              }
            });
    // The chain's result is not reassigned; it relies on each MaterialDialog.Builder setter
    // returning the same builder, so these settings land on dialogBuilder.
    if(addCancelButton) dialogBuilder
            .negativeText(R.string.cancel)
            .negativeColorRes(R.color.primaryDark)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onNegative();
              }
            });
    return dialogBuilder;
  }


  /**
   * contentText is used as the text itself, not as a resource id.
   */
  public static MaterialDialog.Builder createTextDialog(Context context, int titleResId, String contentText, int okResId, final BiometricCallback callback) {
    // Uses the String overload of content, so text composed at run time can be shown; a Cancel
    // button is always present.
    return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .content(contentText)
            .positiveText(okResId)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark)
            .negativeText(R.string.cancel)
            .negativeColorRes(R.color.primaryDark)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onNegative();
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onPositive();
              }
            });
  }

  /**
   * A titleResId of 0 selects the branch with no title call, since 0 is not a valid resource id;
   * otherwise both branches match. customView(view, true) wraps the view in a scroll view, and
   * cancelResId is used as given for the negative label.
   */
  public static MaterialDialog.Builder createViewDialog(Context context, View view, int titleResId, int okResId, int cancelResId, final BiometricCallback callback) {
    if(titleResId == 0) return new MaterialDialog.Builder(context)
            .customView(view,true)
            .negativeText(cancelResId)
            .negativeColorRes(R.color.primaryDark)
            .positiveText(okResId)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onNegative();
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onPositive();
              }
            });
    else return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .customView(view,true)
            .negativeText(cancelResId)
            .negativeColorRes(R.color.primaryDark)
            .positiveText(okResId)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onNegative();
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onPositive();
              }
            });
  }

  /**
   * The same as createViewDialog with a title, except that the negative label is always
   * R.string.cancel.
   */
  public static MaterialDialog.Builder createViewCancelDialog(Context context, View view, int titleResId, int okResId, final BiometricCallback callback) {
    // Has no branch for a titleResId of 0, so a title is always requested.
    return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .customView(view,true)
            .negativeText(R.string.cancel)
            .negativeColorRes(R.color.primaryDark)
            .positiveText(okResId)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark)
            .onNegative(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onNegative();
              }
            })
            .onPositive(new MaterialDialog.SingleButtonCallback() {
              @Override
              public void onClick(MaterialDialog dialog, DialogAction action) {
                if (callback != null) callback.onPositive();
              }
            });
  }

  /**
   * progress(false, progressMax, false) makes a determinate bar from 0 to progressMax with the
   * min/max label hidden. cancelable(false) stops back presses and outside touches from closing
   * it, so the caller must advance and dismiss it.
   */
  public static MaterialDialog.Builder createProgressDialog(Context context, int titleResId, int contentResId, int progressMax) {
    return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .content(contentResId)
            .progress(false, progressMax,false)
            .widgetColorRes(R.color.primaryDark)
            .cancelable(false);
  }

  /**
   * Rows are added in list order, so adapter position p corresponds to organizationRealms.get(p),
   * which the click listener relies on.
   */
  public static MaterialDialog.Builder createOrganizationRealmDialog(Context context, List<OrganizationRealm> organizationRealms, BiometricDialogs listener) {
    ChoiceAdapter choiceAdapter = new ChoiceAdapter(new ChoiceAdapter.OnChoiceClickListener() {
          @Override
          public void onChoiceClick(MaterialDialog dialog, int position, ContentSpec contentSpec) {
            OrganizationRealm organization = null;
            // A position at or past the list size gives null, e.g. position 3 on a three-item
            // list, so the listener must accept a null selection. The list is read at click time,
            // so changing it after building shifts this mapping.
            if(position < organizationRealms.size()) {
              organization = organizationRealms.get(position);
            }
            listener.onOrganizationSelected(organization);
          }
        }
    );

    // Both icons are created once and the same drawable instances are shared by every row that
    // shows them.
    IconDrawable restricted = IconFactory.createLockIcon(25);
    IconDrawable obscured = IconFactory.createHiddenEyeIcon(25);

    for(OrganizationRealm organizationRealm : organizationRealms) {
      ContentSpec.Builder specBuilder = new ContentSpec.Builder(context)
              .setText(organizationRealm.realmGet$orgDescription())
              .setColor(Color.WHITE);
      // A row can carry both the restricted and the sensitive icon, and icon size stays 0 in
      // either case.
      if(organizationRealm.realmGet$restricted()) {
        specBuilder = specBuilder
                .setIcon(restricted)
                .setIconSize(0);
      }
      if(organizationRealm.realmGet$sensitive()) {
        specBuilder = specBuilder
                .setSecondaryIcon(obscured)
                .setIconSize(0);
      }
      // Appending in loop order keeps adapter positions equal to list indices.
      choiceAdapter.add(specBuilder.build());
    }

    // adapter(choiceAdapter, null) supplies no layout manager. cancelable(false) means back
    // presses and outside touches cannot close the picker, so a row click is expected.
    return new MaterialDialog.Builder(context)
            .title(R.string.select_organization)
            .titleColorRes(R.color.primaryDark)
            .adapter(choiceAdapter,null)
            .cancelable(false);
  }

  /**
   * Same flow as createOrganizationRealmDialog, but reads the description through
   * getOrgDescription and the restricted and sensitive flags as plain fields instead of realmGet$
   * accessors.
   */
  public static MaterialDialog.Builder createOrganizationDialog(Context context, List<Organization> organizations, BiometricDialogs listener) {
    ChoiceAdapter choiceAdapter = new ChoiceAdapter(new ChoiceAdapter.OnChoiceClickListener() {
          @Override
          public void onChoiceClick(MaterialDialog dialog, int position, ContentSpec contentSpec) {
            Organization organization = null;
            // Out-of-range positions give a null selection, as in the realm version.
            if(position < organizations.size()) {
              organization = organizations.get(position);
            }
            listener.onOrganizationSelected(organization);
          }
        }
    );

    IconDrawable restricted = IconFactory.createLockIcon(25);
    IconDrawable obscured = IconFactory.createHiddenEyeIcon(25);

    for(Organization organization : organizations) {
      ContentSpec.Builder specBuilder = new ContentSpec.Builder(context)
              .setText(organization.getOrgDescription())
              .setColor(Color.WHITE);
      if(organization.restricted) {
        specBuilder = specBuilder
                .setIcon(restricted)
                .setIconSize(0);
      }
      if(organization.sensitive) {
        specBuilder = specBuilder
                .setSecondaryIcon(obscured)
                .setIconSize(0);
      }
      choiceAdapter.add(specBuilder.build());
    }

    return new MaterialDialog.Builder(context)
            .title(R.string.select_organization)
            .titleColorRes(R.color.primaryDark)
            .adapter(choiceAdapter,null)
            .cancelable(false);
  }

  /**
   * progress(true, 0) makes an indeterminate indicator with no maximum;
   * progressIndeterminateStyle(true) picks the library's horizontal indeterminate style. The
   * dialog is not cancelable, so the caller must dismiss it.
   */
  public static MaterialDialog.Builder createSpinnerDialog(Context context, int titleResId, int contentResId) {
    return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .content(contentResId)
            .progress(true,0)
            .progressIndeterminateStyle(true)
            .widgetColorRes(R.color.primaryDark)
            .cancelable(false);
  }

  /**
   * No click handler is attached; a caller that needs to react to OK adds onPositive to the
   * returned builder.
   */
  public static MaterialDialog.Builder createOkDialog(Context context, int titleResId, int contentResId) {
    return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .content(contentResId)
            .positiveText(R.string.ok)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark);
  }
  
  /**
   * String-content counterpart of createOkDialog, for messages known only at run time.
   */
  public static MaterialDialog.Builder createOkTextDialog(Context context, int titleResId, String contentText) {
    return new MaterialDialog.Builder(context)
            .title(titleResId)
            .titleColorRes(R.color.primaryDark)
            .content(contentText)
            .positiveText(R.string.ok)
            .positiveColorRes(R.color.primaryDark)
            .buttonRippleColorRes(R.color.primaryDark);
  }

}
