package com.bradero.connext.web;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Adds the session's access token as the "Authorization" header, the header the server reads
 * the token from, to requests that do not carry one yet. Requests marked
 * "No-Authentication: true" (login, ping, Okta register) are sent without a token, and the
 * marker itself is not sent.
 */
class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.header("No-Authentication") != null) {
            return chain.proceed(request.newBuilder().removeHeader("No-Authentication").build());
        }
        if (request.header("Authorization") == null) {
            String token = WebSessionManager.getInstance().getAccessToken();
            if (token != null) {
                request = request.newBuilder().header("Authorization", token).build();
            }
        }
        return chain.proceed(request);
    }
}
