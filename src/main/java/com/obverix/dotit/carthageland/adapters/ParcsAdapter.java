/*
 * Binds a list of Parc objects to item_parc rows and gives each row's holder its park and the park
 * click listener.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.holder.ParcsHolder;
import com.obverix.dotit.carthageland.global.ParcItemClickListener;
import com.obverix.dotit.carthageland.models.Parc;

import java.util.List;

/**
 * Shows each Parc as a row; a tap reports the Parc. The list is held by reference.
 */
public class ParcsAdapter extends RecyclerView.Adapter<ParcsHolder> {
    private List<Parc> mParcs;
    private final Context mContext;
    private ParcItemClickListener mParcItemClickListener;

    /**
     * The list is held by reference and only the list, context and listener are kept.
     */
    public ParcsAdapter(List<Parc> parcs, String location, Context context, ParcItemClickListener parcItemClickListener) {
        this.mParcs = parcs;
        this.mContext = context;
        this.mParcItemClickListener = parcItemClickListener;
    }

    @Override
    public ParcsHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView attaches each row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_parc, viewGroup, false);
        return new ParcsHolder(view);
    }

    @Override
    public void onBindViewHolder(ParcsHolder parcsHolder, int position) {
        final Parc parc = mParcs.get(position);
        // The listener is handed over again on each bind, so a recycled row reports the park it
        // now shows.
        parcsHolder.bind(parc, mParcItemClickListener);
    }

    @Override
    public int getItemCount() {
        // The count follows the live list size.
        return mParcs.size();
    }
}
