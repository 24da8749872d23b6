/*
 * Binds a list of Historique entries to item_history rows. Parsing of the date happens inside the
 * holder's bind, which can throw a ParseException.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.holder.HistoryHolder;
import com.obverix.dotit.carthageland.models.Historique;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * Shows each Historique with the item_history layout. The list is held by reference.
 */
public class HistoryAdapter extends RecyclerView.Adapter<HistoryHolder> {
    private ArrayList<Historique> mHistoriques;
    private final Context mContext;

    /**
     * The list is held by reference, so changes appear after a notify call.
     */
    public HistoryAdapter(ArrayList<Historique> historiques, Context context) {
        this.mHistoriques = historiques;
        this.mContext = context;
    }

    @Override
    public HistoryHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_history, viewGroup, false);
        return new HistoryHolder(view);
    }

    @Override
    public void onBindViewHolder(HistoryHolder historyHolder, int position) {
        final Historique historique = mHistoriques.get(position);
        // A date the holder cannot parse leaves the row unfilled.
        try {
            historyHolder.bind(historique);
        } catch (ParseException e) {
            // The exception is only logged, so one bad date does not stop the list from binding.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the live list, including rows whose date failed to parse.
        return mHistoriques.size();
    }
}
