/*
 * Keeps the wallpaper list and current position for one screen, filled from a Wallpapers response
 * and restored from its BaseData file. A new list is copied, trimmed of leading entries dated
 * after today, and published to MainStore so lookups by id find the same objects. The index and
 * list are persisted after the base class's cache keys, in the order onLoad reads them.
 */
package com.melmevel.wallpapers.model;

import android.os.Parcel;

import com.melmevel.wallpapers.data.Wallpaper;
import com.melmevel.wallpapers.data.Wallpapers;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class WallpapersData extends BaseData<Wallpapers> {

    public static final int INVALID_INDEX = -1;

    private static final DateFormat FILTER_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd-999");

    private int m_index = INVALID_INDEX;
    private ArrayList<Wallpaper> m_wallpapersList = new ArrayList<>();

    @Override
    protected Class<Wallpapers> getDataClass() {
        return Wallpapers.class;
    }

    @Override
    public boolean isLoaded() {
        // Loaded means a non-empty list; getSize and getWallpaper treat an empty list as not
        // loaded.
        return m_wallpapersList != null && m_wallpapersList.size() > 0;
    }

    @Override
    protected void onLoad(Parcel parcel) {
        super.onLoad(parcel);
        m_index = parcel.readInt();
        m_wallpapersList = parcel.createTypedArrayList(Wallpaper.CREATOR);
    }

    @Override
    protected void onSave(Parcel parcel) {
        super.onSave(parcel);
        parcel.writeInt(m_index);
        parcel.writeTypedList(m_wallpapersList);
    }

    @Override
    protected void onResponse(Wallpapers response) {
        this.setWallpapersList(response.getWallpapersList());
    }

    public int getIndex() {
        return m_index;
    }

    public void setIndex(int index) {
        m_index = index;
    }

    public int getSize() {
        if (!this.isLoaded()) return 0;
        return m_wallpapersList.size();
    }

    public Wallpaper getWallpaper(int index) {
        if (!this.isLoaded()) return null;
        return m_wallpapersList.get(index);
    }

    public List<Wallpaper> getWallpapersList() {
        return m_wallpapersList;
    }

    public void setWallpapersList(List<Wallpaper> wallpapersList) {
        // A null list keeps the current one, which is still re-filtered and re-published.
        if (wallpapersList != null) {
            m_wallpapersList = new ArrayList<>(wallpapersList);
        }
        this.filterPubDate(m_wallpapersList);
        MainStore.getInstance().putWallpapers(m_wallpapersList);
    }

    public void clear() {
        m_wallpapersList.clear();
    }

    public void removeWallpaper(int index) {
        // Indexes at or past the end are ignored.
        if (m_wallpapersList.size() > index) {
            m_wallpapersList.remove(index);
        }
    }

    public void shuffle() {
        Collections.shuffle(m_wallpapersList);
    }

    private void filterPubDate(ArrayList<Wallpaper> wallpapersList) {
        try {
            // The pattern yields today's date followed by a literal -999, and entries are compared
            // with getPubDate as plain strings.
            String currentDate = FILTER_DATE_FORMAT.format(System.currentTimeMillis());
            Iterator<Wallpaper> iterator = wallpapersList.iterator();
            while (iterator.hasNext()) {
                Wallpaper wallpaper = iterator.next();
                // Only a leading run is removed: the loop stops at the first entry not later than
                // the cutoff, and later entries are kept whatever their date. Any exception stops
                // filtering and keeps what remains.
                if (wallpaper.getPubDate().compareTo(currentDate) > 0) {
                    iterator.remove();
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // ignore
        }
    }

}
