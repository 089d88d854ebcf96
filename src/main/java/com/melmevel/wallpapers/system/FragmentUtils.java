/*
 * Reports whether a fragment can no longer safely touch its activity or views.
 */
package com.melmevel.wallpapers.system;

import androidx.fragment.app.Fragment;

public final class FragmentUtils {
	public static boolean isDestroyed(Fragment fragment) {
		return fragment == null || fragment.getActivity() == null || fragment.getActivity().isFinishing() || fragment.getView() == null;
	}
}
