// Stand-in for the interface Realm Java's annotation processor generates for UserSettingsRealm (Realm's native
// library cannot load on a JVM): the accessors of UserSettingsRealm's stored fields.
package io.realm;

import com.bradero.connext.app.model.realm.UserOrgSettingsRealm;

public interface com_bradero_connext_app_model_realm_UserSettingsRealmRealmProxyInterface {
    String realmGet$userId();
    void realmSet$userId(String userId);
    RealmList<UserOrgSettingsRealm> realmGet$userOrgSettingsList();
    void realmSet$userOrgSettingsList(RealmList<UserOrgSettingsRealm> userOrgSettingsList);
    String realmGet$worklistSortByPrimary();
    void realmSet$worklistSortByPrimary(String worklistSortByPrimary);
    String realmGet$worklistSortBySecondary();
    void realmSet$worklistSortBySecondary(String worklistSortBySecondary);
}
