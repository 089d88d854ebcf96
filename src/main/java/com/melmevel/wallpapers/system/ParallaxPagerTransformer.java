/*
 * Gives ViewPager pages a parallax effect by shifting one child view sideways in proportion to how
 * far its page is from the centre.
 */
package com.melmevel.wallpapers.system;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public final class ParallaxPagerTransformer implements ViewPager.PageTransformer {
	private static final float DEFAULT_TRANSLATION_SPEED = 0.5f;

	private final int m_viewId;
	private float m_translationSpeed = DEFAULT_TRANSLATION_SPEED;

	public ParallaxPagerTransformer(int id) {
		m_viewId = id;
	}

	@Override
	public void transformPage(View view, float position) {
		// The found child is cached in the page's tag, so findViewById runs once per page. If the
		// lookup finds nothing, the tag stays null and the search repeats on every call.
		View parallaxView = (View) view.getTag();
		if (null == parallaxView) {
			parallaxView = view.findViewById(m_viewId);
			view.setTag(parallaxView);
		}
		
		if (parallaxView != null) {
			if (position > -1 && position < 1) {
				// For example, position 0.5, a width of 1000 and speed 0.5 give a translation of
				// -250 px. Pages at or beyond ±1 keep their last translation.
				parallaxView.setTranslationX(-position * parallaxView.getWidth() * m_translationSpeed);
			}
		}
	}
	
	public void setTranslationSpeed(float speed) {
		m_translationSpeed = speed;
	}
}
