// Stand-in for the interface Realm Java's annotation processor generates for MetadataRealm (Realm's native
// library cannot load on a JVM): the accessors of MetadataRealm's stored fields.
package io.realm;

public interface com_bradero_connext_app_model_realm_MetadataRealmRealmProxyInterface {
    String realmGet$attributeUuid();
    void realmSet$attributeUuid(String value);
    String realmGet$attributeValue();
    void realmSet$attributeValue(String value);
    String realmGet$uuid();
    void realmSet$uuid(String value);
}
