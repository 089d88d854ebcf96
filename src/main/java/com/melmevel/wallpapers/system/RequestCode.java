/*
 * A single int constant, SET_AS, for use as a request code.
 */
package com.melmevel.wallpapers.system;

public final class RequestCode {	
	public static final int SET_AS = 100;
}
