// Stand-in for the Google Mobile Ads SDK: a banner that shows a grey "Test ad" box once loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize m_adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        m_adSize = adSize;
    }

    /**
     * Ignored here.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
        final boolean fill = MobileAds.isTestFill();
        MobileAds.post(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    return;
                }
                TextView box = new TextView(getContext());
                box.setText("Test ad");
                box.setGravity(Gravity.CENTER);
                box.setBackgroundColor(Color.LTGRAY);
                box.setTextColor(Color.DKGRAY);
                // Falls back to 50 dp when no size was set, where the real AdView refuses to load
                // without one.
                int height = m_adSize == null ? 50 : m_adSize.m_height;
                removeAllViews();
                addView(box, new LayoutParams(LayoutParams.MATCH_PARENT,
                        Math.round(height * getResources().getDisplayMetrics().density)));
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
