/*
 * Owns the app's single Volley request queue and the operations on it: adding, cancelling by tag
 * or filter, and expiring cache entries. init must be called before any of these, since the queue
 * is only created and started there. The cache-directory helpers work on a cache_v folder under
 * the context's cache directory.
 */
package com.melmevel.wallpapers.request;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.Volley;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.commons.io.FileUtils;

public final class RequestManager {

    private static final String CACHE_DIR = "cache_v";
    private static final int DISK_USAGE_BYTES = 50 * 1024 * 1024;
    private static final String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30";

    private final static RequestManager INSTANCE = new RequestManager();

    public static RequestManager getInstance() {
        return INSTANCE;
    }

    private RequestQueue m_requestQueue;

    public void init(Context context) {
        // The application context is used so the queue does not hold on to an activity.
        m_requestQueue = createRequestQueue(context.getApplicationContext());
        m_requestQueue.start();
    }

    public void addToRequestQueue(Request<?> request) {
        m_requestQueue.add(request);
    }

    public File getCacheDirectory(Context context) {
        return new File(context.getCacheDir(), CACHE_DIR);
    }

    public long getCacheDirectorySize(Context context) {
        try {
            // FileUtils.sizeOfDirectory throws when the directory does not exist, so a missing
            // cache reports 0.
            return FileUtils.sizeOfDirectory(this.getCacheDirectory(context));
        } catch (Exception e) {
            return 0;
        }
    }

    public void resetCacheDirectory(Context context) {
        try {
            FileUtils.deleteDirectory(this.getCacheDirectory(context));
        } catch (Exception e) {
            // ignore
        }
    }

    public void invalidate() {
        m_requestQueue.getCache().clear();
    }

    public void invalidate(String key) {
        // With fullExpire true the entry is treated as expired, so the next request for that key
        // goes to the network instead of returning the cached copy first.
        m_requestQueue.getCache().invalidate(key, true);
    }

    public void invalidate(Collection<String> keys) {
        for (String key : keys) {
            m_requestQueue.getCache().invalidate(key, true);
        }
    }

    public void cancelAll(Object tag) {
        m_requestQueue.cancelAll(tag);
    }

    public void cancelAll(RequestQueue.RequestFilter filter) {
        m_requestQueue.cancelAll(filter);
    }

    private RequestQueue createRequestQueue(Context context) {
        return Volley.newRequestQueue(context, new VolleyOkHttp3Stack(new ArrayList<>()));
    }

    private String getUserAgent() {
        try {
            return System.getProperty("http.agent");
        } catch (Exception e) {
            return DEFAULT_USER_AGENT;
        }
    }

    private static class Cache extends DiskBasedCache {

        public Cache(File rootDirectory) {
            // 50 * 1024 * 1024 is 52,428,800 bytes.
            super(rootDirectory, DISK_USAGE_BYTES);
        }
    }

}
