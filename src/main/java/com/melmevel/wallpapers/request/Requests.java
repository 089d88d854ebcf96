/*
 * Builds typed, Jackson-parsing Volley requests, gives each its own retry policy, and enqueues it
 * on the shared RequestManager queue before returning it, so callers receive a request already in
 * flight. GET responses may be cached and POST ones are not. Both parse the body into the given
 * class through SimpleType.construct.
 */
package com.melmevel.wallpapers.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.type.SimpleType;

import java.util.HashMap;

public final class Requests {

    /**
     * 5000 ms initial timeout, up to 3 retries, each adding 1.5 times the timeout to it: 5000 ms,
     * 12500 ms, 31250 ms, then 78125 ms. A policy counts its own retries and grows its own timeout,
     * so each request gets a new one.
     */
    private static DefaultRetryPolicy newRetryPolicy() {
        return new DefaultRetryPolicy(5000, 3, 1.5f);
    }

    public static <T> Request<T> requestByGet(String url, Class<T> clazz, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // A null params map means the GET has no body fields; JacksonRequest only builds
        // parameters for POST and PUT anyway.
        MyRequest<T> request = new MyRequest<T>(Request.Method.GET, url, null, listener, SimpleType.construct(clazz), errorListener);
        // Caching lets BaseData later expire this response by its cache key through
        // RequestManager.invalidate.
        request.setShouldCache(true);
        request.setRetryPolicy(newRetryPolicy());
        RequestManager.getInstance().addToRequestQueue(request);
        return request;
    }

    public static <T> Request<T> requestByPost(String url, HashMap<String, Object> params, Class<T> clazz, final Response.Listener<T> listener, final Response.ErrorListener errorListener) {
        // With this constructor, params are sent as form fields, each non-null value turned into a
        // string; a null params map sends no fields.
        MyRequest<T> request = new MyRequest<>(Request.Method.POST, url, params, listener, SimpleType.construct(clazz), errorListener);
        // Not cached, so each POST reaches the server even when a response for the same URL
        // exists.
        request.setShouldCache(false);
        request.setRetryPolicy(newRetryPolicy());
        RequestManager.getInstance().addToRequestQueue(request);
        return request;
    }

    /**
     * Adds nothing beyond JacksonRequest; every constructor and parseNetworkResponse pass straight
     * through.
     */
    private static class MyRequest<T> extends JacksonRequest<T> {

        public MyRequest(int method, String url, HashMap<String, Object> params,
                         Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener) {
            super(method, url, params, listener, javaType, errorListener);
        }

        public MyRequest(int method, String url, HashMap<String, Object> params, boolean isMultipart,
                         Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener) {
            super(method, url, params, isMultipart, listener, javaType, errorListener);
        }

        public MyRequest(int method, String url, HashMap<String, Object> params, boolean isMultipart, boolean isJson,
                         Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener) {
            super(method, url, params, isMultipart, isJson, listener, javaType, errorListener);
        }

        public MyRequest(int method, String url, HashMap<String, Object> params, boolean isMultipart, boolean isJson,
                         Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener, int conditionalMaxAge) {
            super(method, url, params, isMultipart, isJson, listener, javaType, errorListener, conditionalMaxAge);
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            return super.parseNetworkResponse(response);
        }

    }

}
