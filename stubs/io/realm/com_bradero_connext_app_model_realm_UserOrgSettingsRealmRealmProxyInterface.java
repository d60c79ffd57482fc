// Stand-in for the interface Realm Java's annotation processor generates for UserOrgSettingsRealm (Realm's native
// library cannot load on a JVM): the accessors of UserOrgSettingsRealm's stored fields.
package io.realm;

public interface com_bradero_connext_app_model_realm_UserOrgSettingsRealmRealmProxyInterface {
    String realmGet$filterByAttendingPhysician();
    void realmSet$filterByAttendingPhysician(String value);
    String realmGet$filterByVisitReason();
    void realmSet$filterByVisitReason(String value);
    String realmGet$orgName();
    void realmSet$orgName(String value);
    String realmGet$uuid();
    void realmSet$uuid(String value);
}
