// Stand-in for Google's native ad templates: shows the native ad's headline.
package com.google.android.ads.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;

public class TemplateView extends FrameLayout {
    private TextView m_headlineView;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    /**
     * Only adds a headline; Google's template also fills icon, body and action views.
     */
    public void setNativeAd(NativeAd nativeAd) {
        if (m_headlineView == null) {
            m_headlineView = new TextView(getContext());
            addView(m_headlineView);
        }
        m_headlineView.setText(nativeAd.getHeadline());
    }
}
