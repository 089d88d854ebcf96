/*
 * Marker annotation with no members. It declares no Retention, so it gets the default class
 * retention.
 */
package com.melmevel.wallpapers.annotation;

public @interface CalledByReflection {
}
