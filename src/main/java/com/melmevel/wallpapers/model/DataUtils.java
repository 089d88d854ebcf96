/*
 * Gives each fragment a long key in its arguments, which BaseData uses to name its data file, and
 * manages the directory holding those files. wrap must run before getDataKey, which throws when no
 * key is set.
 */
package com.melmevel.wallpapers.model;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Random;

import org.apache.commons.io.FileUtils;

public final class DataUtils {

    private static final String KEY_DATA_KEY = "KEY_DATA_KEY";

    public static Fragment wrap(Fragment fragment) {
        return wrap(fragment, 0);
    }

    public static Fragment wrap(Fragment fragment, long key) {
        Bundle args = fragment.getArguments();
        if (args == null) {
            args = new Bundle();
        }
        if (key == 0) {
            // 0xFFFFFFFFF keeps 36 bits, so the time part repeats about every 795 days; the random
            // part is shifted by 40, leaving bits 36 to 39 zero.
            key = System.currentTimeMillis() & 0xFFFFFFFFFL;    // 低 36 位为当前时间的毫秒时间戳
            key |= new Random().nextLong() << 40;    // 高 24 位为随机数
        }
        args.putLong(KEY_DATA_KEY, key);
        fragment.setArguments(args);
        return fragment;
    }

    public static long getDataKey(Fragment fragment) {
        long key = 0;
        if (fragment.getArguments() != null) {
            key = fragment.getArguments().getLong(KEY_DATA_KEY, 0);
        }
        if (key == 0) {
            throw new IllegalArgumentException(KEY_DATA_KEY + " is not exists.");
        }
        return key;
    }

    public static void reset() {
        FileUtils.deleteQuietly(getDirectory());
    }

    public static File getDirectory() {
        return new File(MainStore.getInstance().getFilesDir(), "data");
    }

}
