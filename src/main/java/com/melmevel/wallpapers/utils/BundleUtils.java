package com.melmevel.wallpapers.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Stores a LinkedList in a Bundle as a parcelable ArrayList, keeping its order.
 */
public final class BundleUtils {
    public static <T extends Parcelable> void putParcelableLinkedList(Bundle bundle, String key, LinkedList<T> list) {
        // Copied into an ArrayList, the list type Bundle stores, keeping order. A null list stores
        // null under the key.
        bundle.putParcelableArrayList(key, list == null ? null : new ArrayList<T>(list));
    }

    /**
     * Returns null when the key is missing.
     */
    public static <T extends Parcelable> LinkedList<T> getParcelableLinkedList(Bundle bundle, String key) {
        // A key stored with a null value also reads back as null.
        ArrayList<T> list = bundle.getParcelableArrayList(key);
        return list == null ? null : new LinkedList<T>(list);
    }
}
