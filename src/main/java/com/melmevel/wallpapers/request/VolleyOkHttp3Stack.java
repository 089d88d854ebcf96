/*
 * Serves Volley's network calls with OkHttp. One base client is built with the interceptors, and
 * each request derives a client with its own timeouts. The request's URL, headers, method and body
 * are copied into an OkHttp request, which runs synchronously, and the status, headers and body
 * stream are wrapped in Volley's HttpResponse.
 */
package com.melmevel.wallpapers.request;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Volley HTTP stack that runs each request through OkHttp 3, with the given interceptors.
 */
public class VolleyOkHttp3Stack extends BaseHttpStack {

    /**
     * Indexed by Volley's Request.Method values, GET = 0 to PATCH = 7.
     */
    private static final String[] METHODS = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    /**
     * Set once in the constructor and only used as the template for per-request clients.
     */
    private final OkHttpClient m_client;

    public VolleyOkHttp3Stack(List<Interceptor> interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        m_client = builder.build();
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders) throws IOException, AuthFailureError {
        int timeoutMs = request.getTimeoutMs();
        // newBuilder keeps the base client's interceptors; one timeout covers connect, read and
        // write, so a 2500 ms request gets 2500 ms for each phase.
        OkHttpClient client = m_client.newBuilder()
                .connectTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS)
                .build();

        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        // Added after the request's own headers; addHeader appends, so a name in both maps is sent
        // with both values.
        for (Map.Entry<String, String> header : additionalHeaders.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }

        // GET and HEAD go without a body; the other methods send the request's body, empty when it has none.
        String method = METHODS[request.getMethod()];
        RequestBody body = null;
        if (!method.equals("GET") && !method.equals("HEAD")) {
            byte[] content = request.getBody();
            body = RequestBody.create(MediaType.parse(request.getBodyContentType()), content == null ? new byte[0] : content);
        }
        // OkHttp rejects a body on GET or HEAD and requires one for methods such as POST, which is
        // why the body above is either null or at least empty.
        builder.method(method, body);

        Response response = client.newCall(builder.build()).execute();
        List<Header> headers = new ArrayList<>();
        // Copied by index, so a header repeated in the response stays as separate entries.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }

        ResponseBody responseBody = response.body();
        if (responseBody == null) {
            return new HttpResponse(response.code(), headers);
        }
        // contentLength is -1 when the length is unknown and is passed on as that value; the
        // stream goes to Volley unread.
        return new HttpResponse(response.code(), headers, (int) responseBody.contentLength(), responseBody.byteStream());
    }
}
