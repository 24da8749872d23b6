package com.yarolegovich.discretescrollview.transform;

import android.view.View;

/**
 * Stand-in for the unavailable discrete-scrollview library (com.yarolegovich): scales an item from
 * full size at the centre (position 0) down to the minimum scale one item away (position -1 or 1).
 */
public class ScaleTransformer {

    private float mMinScale;

    public void transformItem(View item, float position) {
        float scale = 1f - (1f - mMinScale) * Math.abs(position);
        item.setScaleX(scale);
        item.setScaleY(scale);
    }

    public static class Builder {

        private final ScaleTransformer mTransformer = new ScaleTransformer();

        public Builder setMinScale(float scale) {
            mTransformer.mMinScale = scale;
            return this;
        }

        public ScaleTransformer build() {
            return mTransformer;
        }
    }
}
