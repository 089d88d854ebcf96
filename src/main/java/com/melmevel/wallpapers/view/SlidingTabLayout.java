package com.melmevel.wallpapers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Tab strip for a ViewPager: one tab per page, titled by the adapter's getPageTitle. A tap on a tab selects its page,
 * and the selected tab follows the pager when it is swiped.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * The scroll view's only child, holding one tab per page in page order.
     */
    private final LinearLayout m_tabStrip;

    /**
     * Both ids must be set through setCustomTabView before setViewPager; with layout id 0
     * inflation throws.
     */
    private int m_tabViewLayoutId;
    private int m_tabViewTextViewId;
    /**
     * Both colors stay 0, which is transparent, until setTabTextColors is called.
     */
    private int m_normalTextColor;
    private int m_selectedTextColor;

    private ViewPager m_viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Tabs share the full width when they fit, and scroll when they don't.
        setFillViewport(true);

        m_tabStrip = new LinearLayout(context);
        addView(m_tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * The layout inflated for each tab, and the id of the TextView in it that shows the page title.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        m_tabViewLayoutId = layoutResId;
        m_tabViewTextViewId = textViewId;
    }

    public void setTabTextColors(int normalColor, int selectedColor) {
        m_normalTextColor = normalColor;
        m_selectedTextColor = selectedColor;
    }

    /**
     * Builds the tabs from the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        m_viewPager = viewPager;
        // Every call adds another listener; listeners from earlier calls stay on their pager.
        m_viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });

        // Tabs are rebuilt from scratch, so a change in the adapter's page count needs another
        // call.
        m_tabStrip.removeAllViews();
        PagerAdapter adapter = m_viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            // attachToRoot is false, so the tab keeps the weighted params given in addView below.
            View tab = inflater.inflate(m_tabViewLayoutId, m_tabStrip, false);
            TextView title = tab.findViewById(m_tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));

            // The listener needs an effectively final copy of i.
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_viewPager.setCurrentItem(position);
                }
            });
            // WRAP_CONTENT with weight 1: each tab takes its text width, then the tabs share the
            // leftover width equally.
            m_tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }

        // Marks the current page, since no page-change event fires for it.
        selectTab(m_viewPager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < m_tabStrip.getChildCount(); i++) {
            View tab = m_tabStrip.getChildAt(i);
            tab.setSelected(i == position);
            TextView title = tab.findViewById(m_tabViewTextViewId);
            title.setTextColor(i == position ? m_selectedTextColor : m_normalTextColor);
        }

        // getChildAt returns null for a position outside the strip, for example when there are no
        // tabs; then nothing scrolls.
        View selected = m_tabStrip.getChildAt(position);
        if (selected != null) {
            // Brings the tab's left edge to the left of the view, as far as scrolling allows.
            smoothScrollTo(selected.getLeft(), 0);
        }
    }
}
