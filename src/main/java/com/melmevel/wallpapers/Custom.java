/*
 * Compile-time constants for the app's group. UrlFactory puts the code into feed paths, and the
 * download folder name extends the display name.
 */
package com.melmevel.wallpapers;

public class Custom
{
    public static final String GROUP_CODE = "redvelvet";
    public static final String GROUP_NAME = "Red Velvet";

    public static final String[] MEMBERS = new String[]{
        "Irene", "Wendy", "Joy", "Seulgi", "Yeri"
    };

    public static final String API_BASE_URL = "";
    public static final String DOWNLOAD_PATH = GROUP_NAME + " by Sample Studio";
}
