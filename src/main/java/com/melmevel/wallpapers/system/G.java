/*
 * Process-wide static holders for display metrics and grid sizes; each value stays zero until
 * GUtils fills it.
 */
package com.melmevel.wallpapers.system;

public final class G {	
	public static class display {
		public static int width;
		public static int height;
		public static float density;
		public static float scaledDensity;
	}
	
	public static class wallpapers {
		public static int spanCount;
		public static int gridSpace;
		public static int gridDoubleSpace;
		public static int itemHeight;
	}
}
