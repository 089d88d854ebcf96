/*
 * Wraps the list of wallpapers that Jackson reads from the JSON key data, and parcels it as a
 * typed list whose elements are written and read by Wallpaper's own parcel methods. writeTypedList
 * here must stay paired with createTypedArrayList and Wallpaper.CREATOR in the private
 * constructor.
 */
package com.melmevel.wallpapers.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public final class Wallpapers implements Parcelable {
    ArrayList<Wallpaper> m_wallpapersList;

    public Wallpapers(){}

    @JsonProperty("data")
    public ArrayList<Wallpaper> getWallpapersList(){return m_wallpapersList;}
    @JsonProperty("data")
    public void setWallpapersList(final ArrayList<Wallpaper> list){
        // Keeps a reference to the caller's list rather than a copy, so later changes to that list
        // are visible here.
        m_wallpapersList = list;
    }

    private Wallpapers(Parcel in) {
        m_wallpapersList = in.createTypedArrayList(Wallpaper.CREATOR);
    }

    public static final Creator<Wallpapers> CREATOR = new Creator<Wallpapers>() {
        @Override
        public Wallpapers createFromParcel(Parcel in) {
            return new Wallpapers(in);
        }
        @Override
        public Wallpapers[] newArray(int size) {
            return new Wallpapers[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList( m_wallpapersList );
    }

}
