/*
 * Writes a string set to a Parcel as a list and reads it back into a HashSet, so read calls must
 * match write positions.
 */
package com.melmevel.wallpapers.utils;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ParcelUtils {
    public static void writeStringSet(Parcel parcel, Set<String> set) {
        parcel.writeStringList(new ArrayList<>(set));
    }

    public static Set<String> readStringSet(Parcel parcel) {
        return new HashSet<>(parcel.createStringArrayList());
    }
}
