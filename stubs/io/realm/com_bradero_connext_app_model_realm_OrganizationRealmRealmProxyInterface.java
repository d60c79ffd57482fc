// Stand-in for the interface Realm Java's annotation processor generates for OrganizationRealm (Realm's native
// library cannot load on a JVM): the accessors of OrganizationRealm's stored fields.
package io.realm;

import com.bradero.connext.app.model.realm.AttributeConfigRealm;
import com.bradero.connext.app.model.realm.StringRealm;

public interface com_bradero_connext_app_model_realm_OrganizationRealmRealmProxyInterface {
    boolean realmGet$allowEncounterEntry();
    void realmSet$allowEncounterEntry(boolean value);
    boolean realmGet$allowPatientSearch();
    void realmSet$allowPatientSearch(boolean value);
    boolean realmGet$alsoStoreOriginal();
    void realmSet$alsoStoreOriginal(boolean value);
    RealmList<AttributeConfigRealm> realmGet$attributes();
    void realmSet$attributes(RealmList<AttributeConfigRealm> value);
    boolean realmGet$autoGenEncounterNumber();
    void realmSet$autoGenEncounterNumber(boolean value);
    String realmGet$orgDescription();
    void realmSet$orgDescription(String value);
    String realmGet$orgName();
    void realmSet$orgName(String value);
    RealmList<StringRealm> realmGet$procedures();
    void realmSet$procedures(RealmList<StringRealm> value);
    Boolean realmGet$restricted();
    void realmSet$restricted(Boolean value);
    Boolean realmGet$sensitive();
    void realmSet$sensitive(Boolean value);
}
