package com.yarolegovich.discretescrollview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

/**
 * Stand-in for the unavailable discrete-scrollview library (com.yarolegovich): shows the wrapped
 * adapter's items over and over, starting in the middle so the list can be scrolled both ways.
 */
public class InfiniteScrollAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {

    private final RecyclerView.Adapter<T> mWrapped;

    private InfiniteScrollAdapter(RecyclerView.Adapter<T> wrapped) {
        mWrapped = wrapped;
    }

    public static <T extends RecyclerView.ViewHolder> InfiniteScrollAdapter<T> wrap(RecyclerView.Adapter<T> adapter) {
        return new InfiniteScrollAdapter<>(adapter);
    }

    @Override
    public T onCreateViewHolder(ViewGroup parent, int viewType) {
        return mWrapped.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(T holder, int position) {
        mWrapped.onBindViewHolder(holder, position % mWrapped.getItemCount());
    }

    @Override
    public int getItemViewType(int position) {
        return mWrapped.getItemViewType(position % mWrapped.getItemCount());
    }

    @Override
    public int getItemCount() {
        return mWrapped.getItemCount() == 0 ? 0 : Integer.MAX_VALUE;
    }

    /**
     * Unlike the library's adapter, which throws when it is attached to anything but a
     * DiscreteScrollView, this stub accepts any RecyclerView.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        int count = mWrapped.getItemCount();
        if (count > 0) {
            int middle = Integer.MAX_VALUE / 2;
            recyclerView.scrollToPosition(middle - middle % count);
        }
    }
}
