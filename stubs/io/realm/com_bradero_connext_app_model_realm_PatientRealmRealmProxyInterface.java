// Stand-in for the interface Realm Java's annotation processor generates for PatientRealm (Realm's native
// library cannot load on a JVM): the accessors of PatientRealm's stored fields.
package io.realm;

import com.bradero.connext.app.model.realm.FolderRealm;
import java.util.Date;

public interface com_bradero_connext_app_model_realm_PatientRealmRealmProxyInterface {
    Date realmGet$birthDate();
    void realmSet$birthDate(Date value);
    String realmGet$firstName();
    void realmSet$firstName(String value);
    RealmList<FolderRealm> realmGet$folders();
    void realmSet$folders(RealmList<FolderRealm> value);
    String realmGet$fullNameIdeographic();
    void realmSet$fullNameIdeographic(String value);
    String realmGet$fullNamePhonetic();
    void realmSet$fullNamePhonetic(String value);
    String realmGet$gender();
    void realmSet$gender(String value);
    String realmGet$instanceUuid();
    void realmSet$instanceUuid(String value);
    String realmGet$lastName();
    void realmSet$lastName(String value);
    String realmGet$middleName();
    void realmSet$middleName(String value);
    String realmGet$mrn();
    void realmSet$mrn(String value);
    String realmGet$patientUuid();
    void realmSet$patientUuid(String value);
    Boolean realmGet$restricted();
    void realmSet$restricted(Boolean value);
    Boolean realmGet$sensitive();
    void realmSet$sensitive(Boolean value);
}
