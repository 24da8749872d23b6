/*
 * Feeds a RecyclerView with Product rows: each row is inflated from the promo layout into a
 * ProductsHolder, and binding hands the product at that position to the holder's bind, together
 * with the listener given at construction. The adapter keeps a reference to the caller's list
 * rather than a copy, so later changes to that list show only after the adapter is notified.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.holder.ProductsHolder;
import com.obverix.dotit.carthageland.global.VoucherItemClickListener;
import com.obverix.dotit.carthageland.models.Product;

import java.util.ArrayList;

public class ProductsAdapter extends RecyclerView.Adapter<ProductsHolder> {
    private ArrayList<Product> mProducts;
    private final Context mContext;
    private VoucherItemClickListener mVoucherItemListener;

    public ProductsAdapter(ArrayList<Product> voucherItems, Context context, VoucherItemClickListener voucherItemListener) {
        this.mProducts = voucherItems;
        this.mContext = context;
        this.mVoucherItemListener = voucherItemListener;

    }

    @Override
    public ProductsHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing false leaves the inflated row detached, so RecyclerView can attach it itself
        // while the parent still supplies the layout params.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.promo, viewGroup, false);
        return new ProductsHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductsHolder productsHolder, int position) {
        // The position comes from RecyclerView and must lie between 0 and getItemCount() minus
        // one.
        final Product voucher = mProducts.get(position);
        productsHolder.bind(voucher,mVoucherItemListener);

    }

    @Override
    public int getItemCount() {
        // The row count is read from the live list each time, so it follows additions and removals
        // once the adapter is notified.
        return mProducts.size();
    }
}
