/*
 * Persists a screen's state to a per-key file and fetches it over HTTP through Volley. load and
 * save move Parcel bytes between the file and onLoad/onSave, where the base class writes its
 * cache-key set before any subclass fields. request keeps one live request tagged with this object
 * and records each cache key for invalidate. It runs the subclass response and error hooks before
 * the caller's listeners.
 */
package com.melmevel.wallpapers.model;

import android.os.Parcel;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melmevel.wallpapers.request.RequestManager;
import com.melmevel.wallpapers.request.Requests;
import com.melmevel.wallpapers.utils.ParcelUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public abstract class BaseData<T> {

    protected Request<?> m_request;
    /**
     * Cache keys of issued requests, persisted by onSave so invalidate still works after the
     * object is restored.
     */
    protected Set<String> m_cacheKeysSet = new HashSet<>();

    /**
     * 加载数据
     */
    public void load(Fragment fragment) {
        this.load(DataUtils.getDataKey(fragment));
    }

    public void load(long key) {
        // Any failure, a missing file included, goes to mark, which creates an empty file so later
        // saves for this key are written.
        try {
            byte[] data = FileUtils.readFileToByteArray(getFile(key));
            Parcel parcel = Parcel.obtain();
            try {
                parcel.unmarshall(data, 0, data.length);
                // onLoad reads from the current position, so the parcel is rewound after
                // unmarshall.
                parcel.setDataPosition(0);
                onLoad(parcel);
            } finally {
                parcel.recycle();
            }
        } catch (Exception e) {
            mark(getFile(key));
        }
    }

    /**
     * 保存数据
     */
    public void save(Fragment fragment) {
        this.save(DataUtils.getDataKey(fragment));
    }

    public void save(long key) {
        File file = getFile(key);
        // Only an existing file is overwritten, so a key that was never loaded, or was already
        // disposed, writes nothing.
        if (!file.isFile()) return;
        try {
            Parcel parcel = Parcel.obtain();
            onSave(parcel);
            byte[] data = parcel.marshall();
            parcel.recycle();
            FileUtils.writeByteArrayToFile(file, data);
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * 删除数据文件
     */
    public void dispose(Fragment fragment) {
        this.dispose(DataUtils.getDataKey(fragment));
    }

    public void dispose(long key) {
        FileUtils.deleteQuietly(getFile(key));
    }

    /**
     * 是否已经加载好了数据
     */
    public boolean isLoaded() {
        return false;
    }

    public boolean isLoading() {
        return m_request != null && !m_request.isCanceled() && !m_request.hasHadResponseDelivered();
    }

    public Request<?> request(String url, final Response.Listener<T> successListener, final Response.ErrorListener errorListener) {
        // The subclass hook runs first, so its state is updated before the caller's listener sees
        // the response.
        Response.Listener listener = new Response.Listener<T>() {
            @Override
            public void onResponse(T response) {
                BaseData.this.onResponse(response);
                if (successListener != null) {
                    successListener.onResponse(response);
                }
            }
        };
        Response.ErrorListener errorListener2 = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                BaseData.this.onErrorResponse(error);
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        };
        // The previous request is cancelled, and Volley delivers nothing for a cancelled request,
        // so only the newest response reaches the hooks.
        if (m_request != null) {
            m_request.cancel();
        }
        m_request = Requests.requestByGet(url, this.getDataClass(), listener, errorListener2);
        m_request.setTag(this);

        m_cacheKeysSet.add(m_request.getCacheKey());
        return m_request;
    }

    protected void onResponse(T response) {
    }

    protected void onErrorResponse(VolleyError error) {
    }

    public void cancelRequests() {
        // Clearing the field makes isLoading false at once; cancelAll(this) finds requests by the
        // tag set in request.
        m_request = null;
        RequestManager.getInstance().cancelAll(this);
    }

    public void invalidate() {
        RequestManager.getInstance().invalidate(m_cacheKeysSet);
        m_cacheKeysSet.clear();
    }

    protected abstract Class<T> getDataClass();

    /**
     * Subclasses must call super first in both onLoad and onSave, so the fields are read back in
     * the order they were written.
     */
    protected void onLoad(Parcel parcel) {
        m_cacheKeysSet = ParcelUtils.readStringSet(parcel);
    }

    protected void onSave(Parcel parcel) {
        ParcelUtils.writeStringSet(parcel, m_cacheKeysSet);
    }

    private File getFile(long key) {
        // For example, WallpapersData with key 42 is stored as WallpapersData.42.data in
        // DataUtils.getDirectory().
        String filename = String.format(Locale.US, "%s.%d.data", this.getClass().getSimpleName(), key);
        return new File(DataUtils.getDirectory(), filename);
    }

    private void mark(File file) {
        try {
            if (!file.exists()) {
                IOUtils.closeQuietly(FileUtils.openOutputStream(file));
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
