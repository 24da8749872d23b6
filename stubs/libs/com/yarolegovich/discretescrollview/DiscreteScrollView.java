package com.yarolegovich.discretescrollview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

/**
 * Stand-in for the unavailable discrete-scrollview library (com.yarolegovich): a horizontal
 * RecyclerView that snaps an item to its centre and, after every layout and scroll, hands each
 * child to the item transformer with its distance from the centre (in item widths, at most 1).
 */
public class DiscreteScrollView extends RecyclerView {

    private ScaleTransformer mItemTransformer;

    public DiscreteScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        new LinearSnapHelper().attachToRecyclerView(this);
    }

    // Named in full: RecyclerView has its own Orientation. HORIZONTAL is the only value.
    public void setOrientation(com.yarolegovich.discretescrollview.Orientation orientation) {
        ((LinearLayoutManager) getLayoutManager()).setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    public void setItemTransformer(ScaleTransformer transformer) {
        mItemTransformer = transformer;
        applyItemTransformer();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        applyItemTransformer();
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        applyItemTransformer();
    }

    private void applyItemTransformer() {
        if (mItemTransformer == null) {
            return;
        }
        float centre = getWidth() / 2f;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            float offset = (child.getLeft() + child.getRight()) / 2f - centre;
            float position = child.getWidth() == 0 ? 0 : offset / child.getWidth();
            mItemTransformer.transformItem(child, Math.max(-1f, Math.min(1f, position)));
        }
    }
}
