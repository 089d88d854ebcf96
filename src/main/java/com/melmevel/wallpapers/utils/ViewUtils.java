/*
 * Passes the drawable to View.setBackground; a null drawable removes the background.
 */
package com.melmevel.wallpapers.utils;

import android.graphics.drawable.Drawable;
import android.view.View;

public final class ViewUtils {
    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
