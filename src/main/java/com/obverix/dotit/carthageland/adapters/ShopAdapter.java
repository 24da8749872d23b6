/*
 * Shows a fixed array of drawable resource ids, one item_shop image per position, through a nested
 * holder that caches the ImageView.
 */
package com.obverix.dotit.carthageland.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obverix.dotit.carthageland.R;

/**
 * Shows each drawable of the array as one picture of the picker.
 */
public class ShopAdapter extends RecyclerView.Adapter<ShopAdapter.ViewHolder> {
    private int[] mDrawables;

    public ShopAdapter(int[] drawables) {
        // The array is held by reference, so replacing entries requires a notify call to show
        // them.
        this.mDrawables = drawables;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_shop, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Positions map one to one onto the array indexes, so position 0 shows the first drawable.
        holder.mImage.setImageResource(mDrawables[position]);
    }

    @Override
    public int getItemCount() {
        return mDrawables.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImage;

        ViewHolder(View itemView) {
            super(itemView);
            // The lookup happens once per holder, so it is not repeated on each bind.
            mImage = (ImageView) itemView.findViewById(R.id.shop_image);
        }
    }
}
