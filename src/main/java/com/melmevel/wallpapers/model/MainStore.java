/*
 * Holds process-wide model state: a map of wallpapers keyed by id, saved to one file in the app's
 * files directory, plus the directory used by DataUtils. onCreate must run first, since it records
 * the files directory that both the map file and DataUtils.getDirectory build on. A fresh start
 * with no saved state also wipes the per-screen data files. onPause writes the map back, and
 * WallpapersData feeds it through putWallpapers.
 */
package com.melmevel.wallpapers.model;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.melmevel.wallpapers.data.Wallpaper;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;

/**
 * Model 数据管理类。
 */
public final class MainStore {

    private final static MainStore INSTANCE = new MainStore();

    public static MainStore getInstance() {
        return INSTANCE;
    }

    // 墙纸信息
    private WallpapersStore m_wallpapersStore = new WallpapersStore();

    // 当前的文件夹
    private File m_filesDir;

    private MainStore() {
    }

    public void onCreate(Context context, Bundle savedInstanceState) {
        // Set before DataUtils.reset, whose getDirectory reads this field.
        m_filesDir = context.getFilesDir();
        if (savedInstanceState == null) {
            DataUtils.reset();
        }
        m_wallpapersStore.load();
    }

    public void onPause(Context context) {
        m_wallpapersStore.save();
    }

    public Wallpaper getWallpaper(String key) {
        // Returns null when no wallpaper with that id has been stored.
        return m_wallpapersStore.m_dataMap.get(key);
    }

    public void removeWallpaper(Wallpaper wallpaper) {
        this.removeWallpaper(wallpaper.getId());
    }

    public void removeWallpaper(String key) {
        m_wallpapersStore.m_dataMap.remove(key);
    }

    public void putWallpapers(Collection<Wallpaper> wallpapers) {
        for (Wallpaper wallpaper : wallpapers) {
            // A wallpaper whose id is already present replaces the earlier entry.
            m_wallpapersStore.m_dataMap.put(wallpaper.getId(), wallpaper);
        }
    }


    public boolean isFavorite(Wallpaper wallpaper) {

        return true;
    }

    File getFilesDir() {
        return m_filesDir;
    }


    private class WallpapersStore {

        private HashMap<String, Wallpaper> m_dataMap = new HashMap<>();

        public void load() {
            // On any failure, such as the file not existing yet, the current map is kept
            // unchanged.
            try {
                final byte[] data = FileUtils.readFileToByteArray(getFile());
                final Parcel parcel = Parcel.obtain();
                parcel.unmarshall(data, 0, data.length);
                parcel.setDataPosition(0);
                m_dataMap = createWallpapersMap(parcel);
                parcel.recycle();
            } catch (Exception e) {
                // ignore
            }
        }

        public void save() {
            try {
                Parcel parcel = Parcel.obtain();
                writeWallpapersMap(m_dataMap, parcel);
                byte[] data = parcel.marshall();
                parcel.recycle();
                FileUtils.writeByteArrayToFile(getFile(), data);
            } catch (Exception e) {
                // ignore
            }
        }

        private File getFile() {
            return new File(m_filesDir, "wallpapers.store");
        }

        /**
         * Reads the layout writeWallpapersMap produces: an int count, then that many id and
         * parcelable pairs; a count of -1, written for a null map, reads back as null.
         */
        private HashMap<String, Wallpaper> createWallpapersMap(Parcel parcel) {
            int size = parcel.readInt();
            if (size < 0) return null;
            HashMap<String, Wallpaper> hashMap = new HashMap<>(size);
            for (int i = 0; i < size; i++) {
                hashMap.put(parcel.readString(), parcel.readParcelable(Wallpaper.class.getClassLoader()));
            }
            return hashMap;
        }

        private void writeWallpapersMap(HashMap<String, Wallpaper> map, Parcel dest) {
            if (map == null) {
                dest.writeInt(-1);
                return;
            }
            int size = map.size();
            dest.writeInt(size);
            for (Map.Entry<String, Wallpaper> entry : map.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeParcelable(entry.getValue(), 0);
            }
        }

    }

}
