/*
 * Binds a list of POI objects to rows of the item_attraction layout and hands each row's holder
 * its POI together with the shared click listener.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.holder.AttractionHolder;
import com.obverix.dotit.carthageland.global.AttractionItemClickListener;
import com.obverix.dotit.carthageland.models.POI;

import java.util.List;

/**
 * Shows each POI as an attraction row; a tap reports the POI. The list is held by reference.
 */
public class AttractionAdapter extends RecyclerView.Adapter<AttractionHolder> {
    private List<POI> mAttractions;
    private final Context mContext;
    private AttractionItemClickListener mAttractionItemClickListener;

    /**
     * The list is held by reference, not copied. Changes to it appear only after the owner calls a
     * notify method.
     */
    public AttractionAdapter(List<POI> attractions, Context context, AttractionItemClickListener attractionItemClickListener) {
        this.mAttractions = attractions;
        this.mContext = context;
        this.mAttractionItemClickListener = attractionItemClickListener;
    }

    @Override
    public AttractionHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself. The parent is passed
        // only so the layout params resolve.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_attraction, viewGroup, false);
        return new AttractionHolder(view);
    }

    @Override
    public void onBindViewHolder(AttractionHolder attractionHolder, int position) {
        final POI poi = mAttractions.get(position);
        // The listener is passed again on every bind along with the current POI, so a recycled row
        // reports the POI it now shows.
        attractionHolder.bind(poi, mAttractionItemClickListener);
    }

    @Override
    public int getItemCount() {
        // The count reads the live list, so it must match what the last notify told the
        // RecyclerView.
        return mAttractions.size();
    }
}
