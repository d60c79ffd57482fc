// Stand-in for Okta OIDC Android (com.okta.oidc.storage.OktaStorage): where a WebAuthClient keeps
// its session's tokens.
package com.okta.oidc.storage;

public interface OktaStorage {

    void save(String key, String value);

    String get(String key);

    void delete(String key);
}
