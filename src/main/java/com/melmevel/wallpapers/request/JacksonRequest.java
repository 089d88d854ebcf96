package com.melmevel.wallpapers.request;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.fasterxml.jackson.databind.JavaType;
import com.melmevel.wallpapers.utils.JsonUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by Jackson.
 */
public class JacksonRequest<T> extends Request<T> {

    private static final String JSON_CONTENT_TYPE = "application/json";

    private HashMap<String, String> m_paramsMap;
    private HttpEntity m_multipartEntity;
    private String m_jsonBody;

    private final Response.Listener<T> m_listener;

    private final JavaType m_javaType;

    private final int m_conditionalMaxAge;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param url      URL of the request to make
     * @param javaType Relevant type, for Jackson's reflection
     */
    public JacksonRequest(int method, String url, HashMap<String, Object> params,
                          Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener) {
        this(method, url, params, false, false, listener, javaType, errorListener, 0);
    }

    /**
     * Make a POST or PUT request with parameters and parse the JSON response to a Java object.
     *
     * @param url        URL of the request to make
     * @param params     Map of request parameters
     * @param isMultipart 是否以 multipart 形式提交参数
     * @param javaType   Relevant type, for Jackson's reflection
     */
    public JacksonRequest(int method, String url, HashMap<String, Object> params, boolean isMultipart,
                          Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener) {
        this(method, url, params, isMultipart, false, listener, javaType, errorListener, 0);
    }

    /**
     * Make a POST or PUT request with parameters and parse the JSON response to a Java object.
     *
     * @param url        URL of the request to make
     * @param params     Map of request parameters
     * @param isMultipart 是否以 multipart 形式提交参数
     * @param isJson     是否以 JSON 形式提交参数
     * @param javaType   Relevant type, for Jackson's reflection
     */
    public JacksonRequest(int method, String url, HashMap<String, Object> params, boolean isMultipart, boolean isJson,
                          Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener) {
        this(method, url, params, isMultipart, isJson, listener, javaType, errorListener, 0);
    }


    /**
     * Make a POST or PUT request with parameters and parse the JSON response to a Java object.
     *
     * @param url      URL of the request to make
     * @param params   Map of request parameters
     * @param javaType Relevant type, for Jackson's reflection
     */
    public JacksonRequest(int method, String url, HashMap<String, Object> params, boolean isMultipart, boolean isJson,
                          Response.Listener<T> listener, JavaType javaType, Response.ErrorListener errorListener, int conditionalMaxAge) {
        super(method, url, errorListener);
        // Only one body form is used: multipart, then JSON, then form fields, picked in that order
        // by buildParameters.
        if (method == Method.POST || method == Method.PUT) {
            buildParameters(params, isMultipart, isJson);
        }
        m_listener = listener;
        m_javaType = javaType;
        m_conditionalMaxAge = conditionalMaxAge;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Replaces the headers rather than adding to the superclass's, so only Accept is sent.
        HashMap<String, String> headers = new HashMap();
        headers.put("Accept", JSON_CONTENT_TYPE);
        return headers;
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        if (m_paramsMap != null) {
            return m_paramsMap;
        }
        return null;
    }

    /**
     * Multipart takes the entity's own content type, which carries the boundary; the JSON body
     * wins over form parameters.
     */
    @Override
    public String getBodyContentType() {
        if (m_multipartEntity != null) {
            return m_multipartEntity.getContentType().getValue();
        } else if (!TextUtils.isEmpty(m_jsonBody)) {
            return JSON_CONTENT_TYPE;
        }
        return super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // If writing fails the error is only logged, and the bytes written so far are sent.
        if (m_multipartEntity != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                m_multipartEntity.writeTo(bos);
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }
            return bos.toByteArray();
        } else if (!TextUtils.isEmpty(m_jsonBody)) {
            // Uses the platform default charset.
            return m_jsonBody.getBytes();
        }
        return super.getBody();
    }

    /**
     * An empty or missing body gives a successful response with a null result. Cache headers go
     * through HttpHeaderParserPreventNoCache using m_conditionalMaxAge, which defaults to 0. Any
     * parse failure becomes a ParseErrorEx that keeps the raw response.
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            T obj = null;
            if (response.data != null && response.data.length != 0) {
                obj = JsonUtils.OBJECT_MAPPER.readValue(response.data, m_javaType);
            }
            return Response.success(obj, HttpHeaderParserPreventNoCache.parseCacheHeaders(response, m_conditionalMaxAge));
        } catch (Exception e) {
            return Response.error(new ParseErrorEx(e, response));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (m_listener != null) {
            m_listener.onResponse(response);
        }
    }

    /**
     * Null values are skipped in both multipart and form modes, but are kept in JSON. If JSON
     * serialization fails, the body stays empty and the superclass body is used.
     */
    private void buildParameters(HashMap<String, Object> params, boolean isMultipart, boolean isJson) {
        if (params == null) return;
        if (isMultipart) {
            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);    // 浏览器兼容模式
            for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                Object obj = entry.getValue();
                if (obj != null) {
                    this.addBody(builder, entry.getKey(), obj);
                }
            }
            m_multipartEntity = builder.build();
        } else if (isJson) {
            try {
                m_jsonBody = JsonUtils.OBJECT_MAPPER.writeValueAsString(params);
            } catch (Exception e) {
                // ignore
            }
        } else {
            m_paramsMap = new HashMap<>();
            for (HashMap.Entry<String, Object> entry : params.entrySet()) {
                Object obj = entry.getValue();
                if (obj != null) {
                    m_paramsMap.put(entry.getKey(), obj.toString());
                }
            }
        }
    }

    /**
     * File values are sent as binary parts; everything else is sent as text through toString.
     */
    private void addBody(MultipartEntityBuilder builder, String key, Object value) {
        if (value instanceof File) {
            builder.addBinaryBody(key, (File) value);
        } else {
            builder.addTextBody(key, value.toString());
        }
    }

}
