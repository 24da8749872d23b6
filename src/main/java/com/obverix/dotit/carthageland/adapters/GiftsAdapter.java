/*
 * Binds a list of Product objects to rows of the promo layout and passes each row's holder its
 * product and the voucher click listener.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.holder.GiftsHolder;
import com.obverix.dotit.carthageland.global.VoucherItemClickListener;
import com.obverix.dotit.carthageland.models.Product;

import java.util.List;

/**
 * Shows each Product as a promo row with its estimated points. The list is held by reference.
 */
public class GiftsAdapter extends RecyclerView.Adapter<GiftsHolder> {
    private List<Product> mProducts;
    private final Context mContext;
    private VoucherItemClickListener mVoucherItemListener;

    /**
     * The list is held by reference, not copied. Additions show only after the owner calls a
     * notify method.
     */
    public GiftsAdapter(List<Product> products, Context context, VoucherItemClickListener voucherItemListener) {
        this.mProducts = products;
        this.mContext = context;
        this.mVoucherItemListener = voucherItemListener;
    }

    @Override
    public GiftsHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.promo, viewGroup, false);
        return new GiftsHolder(view);
    }

    @Override
    public void onBindViewHolder(GiftsHolder giftsHolder, int position) {
        final Product product = mProducts.get(position);
        // Each bind hands the holder the product at that position, so recycled rows show and
        // report the current item.
        giftsHolder.bind(product, mVoucherItemListener);
    }

    @Override
    public int getItemCount() {
        // The count follows the live list size.
        return mProducts.size();
    }
}
