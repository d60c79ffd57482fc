// Stand-in for the interface Realm Java's annotation processor generates for StringRealm (Realm's native
// library cannot load on a JVM): the accessors of StringRealm's stored fields.
package io.realm;

public interface com_bradero_connext_app_model_realm_StringRealmRealmProxyInterface {
    String realmGet$value();
    void realmSet$value(String value);
}
