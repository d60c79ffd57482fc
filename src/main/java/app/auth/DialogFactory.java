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
import e2.b_2;
import e2.f_2;
import app.util.StringUtils;

/**
 * Each factory returns an unshown builder, so the caller shows it. Callbacks may be null, because
 * every handler checks before calling.
 */
public abstract class DialogFactory {

  /**
   * The same as createConfirmDialog, with the text from extraResId added to the returned builder.
   */
  public static f_2.e_2 createDialogWithExtra(Context context, int titleResId, int iconResId, int okResId, int extraResId, final BiometricCallback callback) {
    f_2.e_2 dialogBuilder = createDialogOptionalCancel(context, titleResId, iconResId, okResId, true, callback);
    dialogBuilder.t(StringUtils.getString(extraResId));
    return dialogBuilder;
  }

  public static f_2.e_2 createConfirmDialog(Context context, int titleResId, int iconResId, int okResId, final BiometricCallback callback) {
    return createDialogOptionalCancel(context, titleResId, iconResId, okResId, true, callback);
  }

  /**
   * The onPositive handler is always attached. The R.string.cancel label and its onNegative
   * handler are added only when addCancelButton is true. A null callback makes both handlers do
   * nothing.
   */
  public static f_2.e_2 createDialogOptionalCancel(Context context, int titleResId, int iconResId, int okResId, boolean addCancelButton, BiometricCallback callback) {
    f_2.e_2 dialogBuilder = new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .i(iconResId)
            .z(okResId)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark)
            .w(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onPositive();
              }
            });
    if(addCancelButton) dialogBuilder
            .s(R.string.cancel)
            .r(R.color.primaryDark)
            .v(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onNegative();
              }
            });
    return dialogBuilder;
  }


  /**
   * okTextContent is used as the text itself, not as a resource id.
   */
  public static f_2.e_2 createTextDialog(Context context, int titleResId, String okTextContent, int okResId, final BiometricCallback callback) {
    return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .k(okTextContent)
            .z(okResId)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark)
            .s(R.string.cancel)
            .r(R.color.primaryDark)
            .v(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onNegative();
              }
            })
            .w(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onPositive();
              }
            });
  }

  public static f_2.e_2 createViewDialogWithIcon(Context context, View view, int titleResId, int okResId, int cancelResId, final BiometricCallback callback) {
    // A titleResId of 0 means no title: the title calls are skipped, and the rest of the chain is
    // identical to the branch below.
    if(titleResId == 0) return new f_2.e_2(context)
            .l(view,true)
            .s(cancelResId)
            .r(R.color.primaryDark)
            .z(okResId)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark)
            .v(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onNegative();
              }
            })
            .w(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onPositive();
              }
            });
    else return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .l(view,true)
            .s(cancelResId)
            .r(R.color.primaryDark)
            .z(okResId)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark)
            .v(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onNegative();
              }
            })
            .w(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onPositive();
              }
            });
  }

  /**
   * The same as createViewDialogWithIcon with a title, except that the negative label is always
   * R.string.cancel.
   */
  public static f_2.e_2 createViewCancelDialog(Context context, View view, int titleResId, int okResId, final BiometricCallback callback) {
    return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .l(view,true)
            .s(R.string.cancel)
            .r(R.color.primaryDark)
            .z(okResId)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark)
            .v(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onNegative();
              }
            })
            .w(new f_2.h_2() {
              @Override
              public void a(f_2 dialog, b_2 action) {
                if (callback != null) callback.onPositive();
              }
            });
  }

  /**
   * No button handlers are attached, and progressMax is passed through unchecked.
   */
  public static f_2.e_2 createProgressDialog(Context context, int titleResId, int iconResId, int progressMax) {
    return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .i(iconResId)
            .C(false, progressMax,false)
            .L(R.color.primaryDark)
            .f(false);
  }

  public static f_2.e_2 createOrganizationRealmDialog(Context context, List<OrganizationRealm> organizationRealms, BiometricDialogs dialogs) {
    ChoiceAdapter choiceAdapter = new ChoiceAdapter(new ChoiceAdapter.OnChoiceClickListener() {
          @Override
          public void onChoiceClick(f_2 dialog, int position, ContentSpec contentSpec) {
            OrganizationRealm organization = null;
            // A position at or past the end of the list passes null to onOrganizationSelected, so
            // that receiver must accept null. The list is read at click time, so changing it after
            // this call changes which item a position maps to.
            if(position < organizationRealms.size()) {
              organization = organizationRealms.get(position);
            }
            dialogs.onOrganizationSelected(organization);
          }
        }
    );

    // Both icons are built once and shared by every row instead of being created per row.
    IconDrawable restricted = IconFactory.createLockIcon(25);
    IconDrawable obscured = IconFactory.createHiddenEyeIcon(25);

    // Rows are added in list order, which is what lets a clicked position be used directly as an
    // index into organizationRealms.
    for(OrganizationRealm organizationRealm : organizationRealms) {
      ContentSpec.Builder specBuilder = new ContentSpec.Builder(context)
              .content(organizationRealm.realmGet$orgDescription())
              .backgroundColor(Color.WHITE);
      // A row can carry both the restricted and the sensitive icon, and icon padding is 0 in
      // either case.
      if(organizationRealm.realmGet$restricted()) {
        specBuilder = specBuilder
                .icon(restricted)
                .iconPadding(0);
      }
      if(organizationRealm.realmGet$sensitive()) {
        specBuilder = specBuilder
                .secondaryIcon(obscured)
                .iconPadding(0);
      }
      choiceAdapter.add(specBuilder.build());
    }

    return new f_2.e_2(context)
            .F(R.string.select_organization)
            .I(R.color.primaryDark)
            .a(choiceAdapter,null)
            .f(false);
  }

  /**
   * The same as createOrganizationRealmDialog, but it reads the plain Organization getters and
   * fields.
   */
  public static f_2.e_2 createOrganizationDialog(Context context, List<Organization> organizations, BiometricDialogs dialogs) {
    ChoiceAdapter choiceAdapter = new ChoiceAdapter(new ChoiceAdapter.OnChoiceClickListener() {
          @Override
          public void onChoiceClick(f_2 dialog, int position, ContentSpec contentSpec) {
            Organization organization = null;
            // A position at or past the end of the list passes null to onOrganizationSelected. The
            // list is read at click time, not copied here.
            if(position < organizations.size()) {
              organization = organizations.get(position);
            }
            dialogs.onOrganizationSelected(organization);
          }
        }
    );

    IconDrawable restricted = IconFactory.createLockIcon(25);
    IconDrawable obscured = IconFactory.createHiddenEyeIcon(25);

    for(Organization organization : organizations) {
      ContentSpec.Builder specBuilder = new ContentSpec.Builder(context)
              .content(organization.getOrgDescription())
              .backgroundColor(Color.WHITE);
      if(organization.restricted) {
        specBuilder = specBuilder
                .icon(restricted)
                .iconPadding(0);
      }
      if(organization.sensitive) {
        specBuilder = specBuilder
                .secondaryIcon(obscured)
                .iconPadding(0);
      }
      choiceAdapter.add(specBuilder.build());
    }

    return new f_2.e_2(context)
            .F(R.string.select_organization)
            .I(R.color.primaryDark)
            .a(choiceAdapter,null)
            .f(false);
  }

  public static f_2.e_2 createSpinnerDialog(Context context, int titleResId, int iconResId) {
    return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .i(iconResId)
            .B(true,0)
            .D(true)
            .L(R.color.primaryDark)
            .f(false);
  }

  /**
   * Only the R.string.ok label is set and no handler is attached, so pressing it calls back
   * nothing here.
   */
  public static f_2.e_2 createOkDialog(Context context, int titleResId, int iconResId) {
    return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .i(iconResId)
            .z(R.string.ok)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark);
  }
  
  public static f_2.e_2 createOkTextDialog(Context context, int titleResId, String okTextContent) {
    return new f_2.e_2(context)
            .F(titleResId)
            .I(R.color.primaryDark)
            .k(okTextContent)
            .z(R.string.ok)
            .y(R.color.primaryDark)
            .d(R.color.primaryDark);
  }

}
