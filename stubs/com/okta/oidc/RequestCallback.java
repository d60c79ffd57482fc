// Stand-in for Okta OIDC Android (com.okta.oidc.RequestCallback): receives the result of a
// session request such as a token refresh or revocation.
package com.okta.oidc;

public interface RequestCallback<T, U extends Exception> {

    void onSuccess(T result);

    void onError(String error, U exception);
}
