// Stand-in for Okta OIDC Android (com.okta.oidc.ResultCallback): receives the result of a browser
// sign-in or sign-out.
package com.okta.oidc;

public interface ResultCallback<T, U extends Exception> {

    void onSuccess(T result);

    void onCancel();

    void onError(String msg, U exception);
}
