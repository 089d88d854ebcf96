/*
 * Models one wallpaper entry that Jackson fills from JSON keys through annotated accessors, and
 * that Android components can pass to each other as a Parcelable. Several getters return an empty
 * string instead of null. Two derived values, the parsed color and a formatted download count, are
 * cached in fields that the matching setters reset. The three ad flags are marked JsonIgnore and
 * are not written to the parcel, so a copy rebuilt from a parcel has all three false.
 */
package com.melmevel.wallpapers.data;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public final class Wallpaper implements Parcelable {

    String               m_id;
    String               m_title;
    int                  m_downloadsCount;
    String               m_artist;
    String               m_imageUrl;
    String               m_thumbnailUrl;
    float                m_imageRatio;
    List<String> m_tagsList;
    String               m_pubDate;
    String               m_color;
    /**
     * setDownloadsCount resets this to null; the parcel carries it through unchanged.
     */
    String               m_prettyDownloadsCount;
    /**
     * Cache of the parsed color, where 0 means not yet computed; see getPrettyColor.
     */
    int                  m_prettyColor;
    String               m_domain;
    String               m_link;
    boolean              m_isPremium;

    boolean              m_isNativeAd;
    boolean              m_isAdMobNativeAd;
    boolean              m_isInhouseAd;

    public Wallpaper(){}

    @JsonProperty("id")
    public String getId() {
        return m_id;
    }
    @JsonProperty("id")
    public void setId(String m_id) {
        this.m_id = m_id;
    }

    @JsonProperty("title")
    public String getTitle() {
        // A null left by missing JSON becomes empty text, so callers can use the result without a
        // null check.
        return m_title == null ? "" : m_title;
    }
    @JsonProperty("title")
    public void setTitle(String m_title){
        this.m_title = m_title;
    }

    @JsonProperty("downloads_count")
    public int getDownloadsCount(){
        return m_downloadsCount;
    }
    @JsonProperty("downloads_count")
    public void setDownloadsCount(int m_downloadsCount) {
        this.m_downloadsCount = m_downloadsCount;
        // Resets the cached formatted count so it no longer reflects the old number.
        m_prettyDownloadsCount = null;
    }

    @JsonProperty("artist")
    public String getArtist() {
        return m_artist == null ? "" : m_artist;
    }
    @JsonProperty("artist")
    public void setArtist(String m_artist) {
        this.m_artist = m_artist;
    }

    @JsonProperty("image_url")
    public String getImageUrl() {
        return m_imageUrl == null ? "" : m_imageUrl;
    }
    @JsonProperty("image_url")
    public void setImageUrl(String m_imageUrl) {
        this.m_imageUrl = m_imageUrl;
    }

    @JsonProperty("thumbnail_url")
    public String getThumbnailUrl() {
        return m_thumbnailUrl == null ? "" : m_thumbnailUrl;
    }
    @JsonProperty("thumbnail_url")
    public void setThumbnailUrl(String m_thumbnailUrl) {
        this.m_thumbnailUrl = m_thumbnailUrl;
    }

    @JsonProperty("ratio")
    public float getImageRatio() {
        return m_imageRatio;
    }
    @JsonProperty("ratio")
    public void setImageRatio(float m_imageRatio) {
        this.m_imageRatio = m_imageRatio;
    }

    @JsonProperty("tags")
    public List<String> getTagsList(){
        return m_tagsList;
    }
    @JsonProperty("tags")
    public void setTagsList(List<String> m_tagsList) {
        this.m_tagsList = m_tagsList;
    }

    @JsonProperty("pub_date")
    public String getPubDate() {
        return m_pubDate;
    }
    @JsonProperty("pub_date")
    public void setPubDate(String m_pubDate) {
        this.m_pubDate = m_pubDate;
    }

    @JsonProperty("color")
    public String getColor(){
        return m_color;
    }
    @JsonProperty("color")
    public void setColor(String m_color) {
        this.m_color = m_color;
        // Resets the cache so the next getPrettyColor call parses the new string.
        m_prettyColor = 0;
    }

    @JsonProperty("domain")
    public String getDomain() {
        return m_domain;
    }
    @JsonProperty("domain")
    public void setDomain(String m_domain) {
        this.m_domain = m_domain;
    }

    @JsonProperty("link")
    public String getLink() {
        return m_link;
    }
    @JsonProperty("link")
    public void setLink(String m_link) {
        this.m_link = m_link;
    }

    @JsonProperty("is_premium")
    public Boolean getIsPremium() {
        return m_isPremium;
    }
    @JsonProperty("is_premium")
    public void setIsPremium(Boolean m_isPremium) {
        this.m_isPremium = m_isPremium;
    }

    @JsonIgnore
    public boolean isDownload() {
        return m_imageUrl != null && m_imageUrl.startsWith("file://");
    }

    @JsonIgnore
    public int getPrettyColor() {
        // Since 0 also marks "not computed", a color that parses to 0 (fully transparent black) is
        // parsed again on every call.
        if (m_prettyColor == 0) {
            try {
                m_prettyColor = Color.parseColor(m_color);
            } catch (Exception e) {
                // If parsing throws, a fixed opaque gray is used and cached, so a bad string is
                // not parsed again until setColor resets the cache.
                m_prettyColor = 0xFF333333;
            }
        }
        return m_prettyColor;
    }

    @JsonIgnore
    public boolean isNativeAd(){ return m_isNativeAd; }

    @JsonIgnore
    public boolean isAdMobNativeAd(){ return m_isAdMobNativeAd; }

    @JsonIgnore
    public boolean isInhouseAd(){ return m_isInhouseAd; }

    @JsonIgnore
    public void setIsNativeAd(boolean nativeAd) { this.m_isNativeAd = nativeAd; }

    @JsonIgnore
    public void setIsAdMobNativeAd(boolean nativeAd) { this.m_isAdMobNativeAd = nativeAd; }

    @JsonIgnore
    public void setIsInhouseAd(boolean inhouseAd) { this.m_isInhouseAd = inhouseAd; }

    /**
     * Primitive overload for use in code; Jackson binds the Boolean overload, which carries the
     * JsonProperty annotation.
     */
    @JsonIgnore
    public void setIsPremium( boolean isPremium ){ this.m_isPremium = isPremium; }

    private static final String ENCODE_MAGIC_CODE      = "___";

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both, or every later value is read from the wrong position.
     */
    private Wallpaper(Parcel in) {
        m_id = in.readString();
        m_title = in.readString();
        m_downloadsCount = in.readInt();
        m_artist = in.readString();
        m_imageUrl = in.readString();
        m_thumbnailUrl = in.readString();
        m_imageRatio = in.readFloat();
        m_tagsList = in.createStringArrayList();
        m_pubDate = in.readString();
        m_color = in.readString();
        m_prettyDownloadsCount = in.readString();
        m_prettyColor = in.readInt();
        m_domain = in.readString();
        m_link = in.readString();
        m_isPremium = in.readBoolean();
    }

    /**
     * Used by Parcel, and by Wallpapers through createTypedArrayList, to rebuild instances.
     */
    public static final Creator<Wallpaper> CREATOR = new Creator<Wallpaper>() {
        @Override
        public Wallpaper createFromParcel(Parcel in) {
            return new Wallpaper(in);
        }

        @Override
        public Wallpaper[] newArray(int size) {
            return new Wallpaper[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_id);
        dest.writeString(m_title);
        dest.writeInt(m_downloadsCount);
        dest.writeString(m_artist);
        dest.writeString(m_imageUrl);
        dest.writeString(m_thumbnailUrl);
        dest.writeFloat(m_imageRatio);
        // Pairs with createStringArrayList in the parcel constructor.
        dest.writeStringList(m_tagsList);
        dest.writeString(m_pubDate);
        dest.writeString(m_color);
        dest.writeString(m_prettyDownloadsCount);
        dest.writeInt(m_prettyColor);
        dest.writeString(m_domain);
        dest.writeString(m_link);
        dest.writeBoolean(m_isPremium);
    }


    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }
}
