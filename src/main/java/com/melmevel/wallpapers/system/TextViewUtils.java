/*
 * Null-tolerant helpers for setting and reading TextView text. Each overload taking a root View or
 * Activity plus an id looks up the child and passes it to a core method taking a View. That core
 * method acts only when the view is a TextView and returns it. A missing or non-TextView view
 * gives null with no exception, since instanceof is false for null.
 */
package com.melmevel.wallpapers.system;

import android.app.Activity;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import java.util.Locale;

public final class TextViewUtils {	
	public static TextView setText(View root, int viewId, int stringResId) {
		return setText(root.findViewById(viewId), stringResId);
	}
	
	public static TextView setText(Activity root, int viewId, int stringResId) {
		return setText(root.findViewById(viewId), stringResId);
	}
	
	/**
	 * Both a missing view and a view of the wrong type return null, so callers can check the
	 * result to see whether anything was set.
	 */
	public static TextView setText(View textView, int stringResId) {
		if (textView instanceof TextView) {
			TextView tv = (TextView) textView;
			tv.setText(stringResId);
			return tv;
		}
		
		return null;
	}
	
	public static TextView setText(View root, int viewId, CharSequence text) {
		return setText(root.findViewById(viewId), text);
	}
	
	public static TextView setText(Activity root, int viewId, CharSequence text) {
		return setText(root.findViewById(viewId), text);
	}
	
	public static TextView setText(View textView, CharSequence text) {
		if (textView instanceof TextView) {
			TextView tv = (TextView) textView;
			tv.setText(text);
			return tv;
		}
		
		return null;
	}
	
	public static TextView setObject(View root, int viewId, Object object) {
		return setObject(root.findViewById(viewId), object);
	}
	
	public static TextView setObject(Activity root, int viewId, Object object) {
		return setObject(root.findViewById(viewId), object);
	}
	
	public static TextView setObject(View textView, Object object) {
		if (textView instanceof TextView) {
			TextView tv = (TextView) textView;
			// Calls toString on object with no null check, so a null object throws
			// NullPointerException when the view is a TextView.
			tv.setText(object.toString());
			return tv;
		}
		
		return null;
	}
	
	public static CharSequence getText(View root, int viewId) {
		return getText(root.findViewById(viewId));
	}
	
	public static CharSequence getText(Activity root, int viewId) {
		return getText(root.findViewById(viewId));
	}
	
	/**
	 * Returns null, not an empty string, when there is no TextView to read.
	 */
	public static CharSequence getText(View textView) {
		if (textView instanceof TextView) {
			TextView tv = (TextView) textView;
			return tv.getText();
		}
		
		return null;
	}
	
	public static TextView setTextWithArgs(View root, int viewId, int stringResId, Object... args) {
		return setTextWithArgsRaw(root.findViewById(viewId), stringResId, args);
	}
	
	public static TextView setTextWithArgs(Activity root, int viewId, int stringResId, Object... args) {
		return setTextWithArgsRaw(root.findViewById(viewId), stringResId, args);
	}
	
	public static TextView setTextWithArgsRaw(View textView, int stringResId, Object... args) {
		// This explicit null check is needed because getResources is called before the instanceof
		// test in setText.
		if (textView == null) {
			return null;
		}
		
		Resources resource = textView.getResources();
		// Resources.getString with arguments formats using the resources' current locale.
		String resString = resource.getString(stringResId, args);
		return setText(textView, resString);
	}
	
	public static TextView setTextWithArgs(View root, int viewId, String stringRes, Object... args) {
		return setTextWithArgsRaw(root.findViewById(viewId), stringRes, args);
	}
	
	public static TextView setTextWithArgs(Activity root, int viewId, String stringRes, Object... args) {
		return setTextWithArgsRaw(root.findViewById(viewId), stringRes, args);
	}
	
	public static TextView setTextWithArgsRaw(View textView, String stringRes, Object... args) {
		if (textView == null) {
			return null;
		}
		
		// Locale.US keeps numbers formatted the same way on every device locale, unlike the
		// resource-id variant above.
		String resString = String.format(Locale.US, stringRes, args);
		return setText(textView, resString);
	}
}
