// Stand-in for Okta OIDC Android (com.okta.oidc.clients.web.WebAuthClient): signs in and out
// through the browser and reports to the registered ResultCallback.
package com.okta.oidc.clients.web;

import android.app.Activity;
import android.content.Intent;

import com.okta.oidc.AuthenticationPayload;
import com.okta.oidc.AuthorizationStatus;
import com.okta.oidc.ResultCallback;
import com.okta.oidc.clients.sessions.SessionClient;
import com.okta.oidc.util.AuthorizationException;

public interface WebAuthClient {

    void registerCallback(ResultCallback<AuthorizationStatus, AuthorizationException> resultCallback, Activity activity);

    void signIn(Activity activity, AuthenticationPayload payload);

    void signOutOfOkta(Activity activity);

    void handleActivityResult(int requestCode, int resultCode, Intent data);

    SessionClient getSessionClient();
}
