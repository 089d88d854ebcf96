/*
 * Wraps one ready-made View as an adapter with exactly one item, so MergeRecyclerAdapter can place
 * it among other lists. Each instance takes its view type from a static counter that counts down
 * from Integer.MIN_VALUE + 1000, and isStaticView recognises any type at or below that start.
 */
package com.melmevel.wallpapers.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class StaticViewAdapter extends RecyclerView.Adapter<StaticViewAdapter.ViewHolder> {
    private static int BEGIN_VIEW_TYPE = Integer.MIN_VALUE + 1000;
    private static int s_globalViewType = BEGIN_VIEW_TYPE;

    private View m_view;
    private int m_viewType;

    public StaticViewAdapter(View view) {
        m_view = view;
        // Post-decrement: the first instance gets the start value, the second one less, and so on.
        m_viewType = s_globalViewType--;
    }

    @Override
    public int getItemViewType( int position ) { return m_viewType; }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder wraps the same view; nothing is inflated or bound.
        return new ViewHolder(m_view);
    }

    public static boolean isStaticView (int itemViewType) {
        return itemViewType <= BEGIN_VIEW_TYPE;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) { super(view); }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    View findViewById(int resId) {
        return m_view.findViewById(resId);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public int getItemCount() {
        return 1;
    }

    @Override
    public void onBindViewHolder(StaticViewAdapter.ViewHolder holder, int position) { }
}
