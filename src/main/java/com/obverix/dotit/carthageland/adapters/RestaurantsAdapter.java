/*
 * Shows a list of POI entries as restaurant rows. Each row is inflated from item_restaurant into a
 * RestaurantHolder, and binding passes the POI at that position to the holder's bind, which sets
 * the title and the image.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.holder.RestaurantHolder;
import com.obverix.dotit.carthageland.models.POI;

import java.util.ArrayList;

public class RestaurantsAdapter extends RecyclerView.Adapter<RestaurantHolder> {
    private ArrayList<POI> mRestaurants;
    private final Context mContext;

    public RestaurantsAdapter(ArrayList<POI> restaurants, String userCode, Context context) {
        this.mRestaurants = restaurants;
        this.mContext = context;
    }

    @Override
    public RestaurantHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_restaurant, viewGroup, false);
        return new RestaurantHolder(view);
    }

    @Override
    public void onBindViewHolder(RestaurantHolder restaurantHolder, int position) {
        // RecyclerView supplies the position, which must lie within the size that getItemCount
        // reports for the same list.
        final POI restaurant = mRestaurants.get(position);
        restaurantHolder.bind(restaurant);

    }

    @Override
    public int getItemCount() {
        // The count follows the list handed to the constructor, which is held by reference.
        return mRestaurants.size();
    }
}
