package com.bradero.connext.web;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * Unpacks gzip-encoded response bodies. The requests set Accept-Encoding themselves, so OkHttp
 * leaves such bodies compressed; this hands them on decompressed, without the Content-Encoding
 * and Content-Length headers that described the compressed form.
 */
class ZipInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        if (body == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(ResponseBody.create(body.contentType(), -1L, Okio.buffer(new GzipSource(body.source()))))
                .build();
    }
}
