// Stand-in for Okta OIDC Android (com.okta.oidc.AuthorizationStatus): the outcome a WebAuthClient
// reports to its ResultCallback.
package com.okta.oidc;

public enum AuthorizationStatus {
    AUTHORIZED,
    SIGNED_OUT
}
