/*
 * Holds one app entry that Jackson binds to the JSON keys group, package, icon, title,
 * portrait_size and is_visible through annotated getter and setter pairs, so field names need not
 * match the keys. Nothing is validated; a missing key leaves the field at its default of null, 0
 * or false.
 */
package com.melmevel.wallpapers.data;

import com.fasterxml.jackson.annotation.JsonProperty;

public class App{
    String m_group;
    String m_packageName;
    String m_icon;
    String m_title;
    int m_portrait_size;
    boolean m_is_visible;

    @JsonProperty("group")
    public String getGroup(){
        return m_group;
    }
    @JsonProperty("group")
    public void setGroup(String group){
        m_group = group;
    }

    @JsonProperty("package")
    public String getPackageName() { return m_packageName; }
    @JsonProperty("package")
    public void setPackageName(String packageName) {
        this.m_packageName = packageName;
    }

    @JsonProperty("icon")
    public String getIcon() {
        return m_icon;
    }
    @JsonProperty("icon")
    public void setIcon(String icon) {
        m_icon = icon;
    }

    @JsonProperty("title")
    public String getTitle() {
        return m_title;
    }
    @JsonProperty("title")
    public void setTitle(String title) {
        m_title = title;
    }

    @JsonProperty("portrait_size")
    public int getPortraitSize() {
        return m_portrait_size;
    }
    @JsonProperty("portrait_size")
    public void setPortraitSize(int portrait_size) {
        this.m_portrait_size = portrait_size;
    }

    @JsonProperty("is_visible")
    public boolean getIsVisible(){
        return m_is_visible;
    }
    @JsonProperty("is_visible")
    public void setIsVisible(boolean is_visible){
        this.m_is_visible = is_visible;
    }
}
