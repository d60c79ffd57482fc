// Stand-in for the interface Realm Java's annotation processor generates for SessionRealm (Realm's native
// library cannot load on a JVM): the accessors of SessionRealm's stored fields.
package io.realm;

import java.util.Date;

public interface com_bradero_connext_app_model_realm_SessionRealmRealmProxyInterface {
    String realmGet$accessToken();
    void realmSet$accessToken(String value);
    Date realmGet$expires();
    void realmSet$expires(Date value);
    Boolean realmGet$manageRestricted();
    void realmSet$manageRestricted(Boolean value);
    Boolean realmGet$manageSensitive();
    void realmSet$manageSensitive(Boolean value);
    String realmGet$orgDescription();
    void realmSet$orgDescription(String value);
    Boolean realmGet$orgRestricted();
    void realmSet$orgRestricted(Boolean value);
    Boolean realmGet$orgSensitive();
    void realmSet$orgSensitive(Boolean value);
    String realmGet$orgUln();
    void realmSet$orgUln(String value);
    int realmGet$serverProtocolVersion();
    void realmSet$serverProtocolVersion(int value);
    String realmGet$userId();
    void realmSet$userId(String value);
    String realmGet$vnaSensitiveContentMessage();
    void realmSet$vnaSensitiveContentMessage(String value);
}
