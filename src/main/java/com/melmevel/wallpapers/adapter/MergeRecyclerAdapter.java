/*
 * Presents several child RecyclerView adapters, in the order they were added, as one continuous
 * list. A merged position is resolved by walking the children and subtracting each child's item
 * count until the position falls inside one, which then answers with its local position. View
 * types are recorded in a sparse map as getItemViewType returns them, and onCreateViewHolder finds
 * the owning child there, so a type must be queried before a holder of it is created. One
 * ForwardingDataObserver per child re-raises that child's change events on this adapter, shifted
 * by the child's start position.
 */
package com.melmevel.wallpapers.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class MergeRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Children in display order; add() appends each one together with its observer in
     * m_observersList.
     */
    private final ArrayList<RecyclerView.Adapter> m_adaptersList = new ArrayList<RecyclerView.Adapter>();
    /**
     * Owner of each view type, filled lazily by getItemViewType; when two children report the same
     * type, the one reported last replaces the earlier entry.
     */
    private final SparseArrayCompat<RecyclerView.Adapter> m_adaptersMapByViewType = new SparseArrayCompat<RecyclerView.Adapter>();
    /**
     * Kept so clear() can unregister every observer from the child it was registered on.
     */
    private final ArrayList<ForwardingDataObserver> m_observersList = new ArrayList<ForwardingDataObserver>();

    /*
     *
     *   Override Function
     *
     */

    @Override
    public int getItemCount() {
        int count = 0;
        for (RecyclerView.Adapter adapter : m_adaptersList) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType( int pos ) {
        // Example: child counts 2 and 3, pos 3: 3 is not below 2, so pos becomes 1, which falls in
        // the second child, whose type for its item 1 is returned.
        for (RecyclerView.Adapter adapter : m_adaptersList) {
            int aic = adapter.getItemCount();
            if (pos < aic) {
                int vt = adapter.getItemViewType(pos);
                m_adaptersMapByViewType.put(vt, adapter);
                return vt;
            }
            else
                pos -= aic;
        }

        // A position past the total returns 0 and records no owner.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Precondition: viewType was returned by getItemViewType earlier; otherwise the map yields
        // null here.
        return m_adaptersMapByViewType.get(viewType)
                .onCreateViewHolder(parent, viewType);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        for (RecyclerView.Adapter adapter : m_adaptersList) {
            int count = adapter.getItemCount();
            if (position < count) {
                // The child receives its local position, found by the same subtraction walk as in
                // getItemViewType.
                adapter.onBindViewHolder(holder, position);
                return;
            }
            else {
                position -= count;
            }
        }

    }

    /*
     *
     *   Public Function
     *
     */

    public void clear() {
        // The old children's observers are unregistered, so a later change in one of them no
        // longer reaches this adapter.
        for (ForwardingDataObserver observer : m_observersList) {
            observer.m_adapter.unregisterAdapterDataObserver(observer);
        }
        m_observersList.clear();
        m_adaptersList.clear();
        m_adaptersMapByViewType.clear();

        notifyDataSetChanged();
    }

    public void add(LayoutInflater inflater, @LayoutRes int layoutRes) {

        View view = inflater.inflate(layoutRes, null);
        add(view);

    }

    public void add(View view) {

        RecyclerView.Adapter adapter = new StaticViewAdapter(view);
        add(adapter);

    }

    public void add(RecyclerView.Adapter adapter) {

        m_adaptersList.add(adapter);
        ForwardingDataObserver observer = new ForwardingDataObserver(adapter);
        m_observersList.add(observer);
        adapter.registerAdapterDataObserver(observer);

        // The new child is already in the list, so the total includes it. Example: a total of 4
        // before and a child of 3 items give start 7 - 3 = 4, announcing positions 4 to 6.
        int notifyStart = getItemCount();
        int notifyCount = adapter.getItemCount();
        notifyItemRangeInserted(notifyStart - notifyCount, notifyCount);

    }

    public final View findViewById( int resId ) {
        // Only static-view children are searched, in add order, and the first match wins; a
        // negative id returns null without searching.
        if (resId >= 0) {
            for (RecyclerView.Adapter adapter : m_adaptersList) {
                if (adapter instanceof StaticViewAdapter) {
                    View view = ((StaticViewAdapter)adapter).findViewById(resId);
                    if (view != null)
                        return view;
                }
            }
        }
        return null;
    }

    /*
     *
     *   Private Function
     *
     */

    private int findFirstPosition( RecyclerView.Adapter targetAdapter ) {

        // The start is the sum of the counts of the children before the target, matched by
        // identity. Example: counts 2, 3, 4 and the third child as target give 5.
        int first = 0;
        for (RecyclerView.Adapter adapter : m_adaptersList) {
            if (adapter == targetAdapter) return first;
            first += adapter.getItemCount();
        }

        // Reached only when an observer fires for an adapter that is not in the list.
        throw new IllegalStateException("m_adaptersList DOES NOT contain targetAdapter");

    }

    /*
     *
     *   Inner Class
     *
     */

    public class ForwardingDataObserver extends RecyclerView.AdapterDataObserver {
        private final RecyclerView.Adapter m_adapter;

        public ForwardingDataObserver(RecyclerView.Adapter adapter) {
            m_adapter = adapter;
        }

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            int first = findFirstPosition(m_adapter);
            // Example: a child starting at 5 that reports the range 1 to 2 becomes 6 to 7 of the
            // merged list.
            notifyItemRangeChanged(first + positionStart, itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            int first = findFirstPosition(m_adapter);
            notifyItemRangeInserted(first + positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            int first = findFirstPosition(m_adapter);
            notifyItemRangeRemoved(first + positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            int first = findFirstPosition(m_adapter);
            // Both ends are shifted by the child's start and announced as one move.
            notifyItemMoved(first + fromPosition, first + toPosition);
        }
    }

}
