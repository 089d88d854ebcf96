package com.melmevel.wallpapers.system;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {
	/**
	 * The toast is returned unshown; the string resource is formatted with the given arguments.
	 */
	public static Toast makeInfoToast(Context context, int duration, int stringResId, Object... formatArgs) {
		// The string is formatted even with no arguments, so a literal percent sign must be
		// written as %%.
		return Toast.makeText(context, context.getString(stringResId, formatArgs), duration);
	}
}
