// Stand-in for the interface Realm Java's annotation processor generates for NDObjectRealm (Realm's native
// library cannot load on a JVM): the accessors of NDObjectRealm's stored fields.
package io.realm;

import com.bradero.connext.app.model.realm.MetadataRealm;
import java.util.Date;

public interface com_bradero_connext_app_model_realm_NDObjectRealmRealmProxyInterface {
    Date realmGet$created();
    void realmSet$created(Date value);
    boolean realmGet$hasAnnotationData();
    void realmSet$hasAnnotationData(boolean value);
    RealmList<MetadataRealm> realmGet$metadataEntries();
    void realmSet$metadataEntries(RealmList<MetadataRealm> value);
    String realmGet$mimeType();
    void realmSet$mimeType(String value);
    String realmGet$name();
    void realmSet$name(String value);
    String realmGet$ndObjectDescription();
    void realmSet$ndObjectDescription(String value);
    boolean realmGet$originatedFromDevice();
    void realmSet$originatedFromDevice(boolean value);
    byte[] realmGet$thumbnail();
    void realmSet$thumbnail(byte[] value);
    String realmGet$uuid();
    void realmSet$uuid(String value);
}
