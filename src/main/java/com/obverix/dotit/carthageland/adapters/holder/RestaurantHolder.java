/*
 * Fills one restaurant row from a POI with its name and an image that Picasso loads from the POI
 * image base URL plus the filename. The row sets no click handling, and bind never writes the
 * details view, so that view keeps whatever text the layout gives it.
 */
package com.obverix.dotit.carthageland.adapters.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.models.POI;

public class RestaurantHolder extends BaseHolder {
    TextView mTitle;
    public ImageView mImageView;
    TextView mDetails;

    public RestaurantHolder(View v) {
        super(v);
        mTitle = (TextView) v.findViewById(R.id.tv_restaurant_title);
        mImageView = (ImageView) v.findViewById(R.id.iv_restaurant);
        mDetails = (TextView) v.findViewById(R.id.tv_restaurant_details);
    }

    public void bind( POI restaurant) {
        // Only the title and the image change on each bind; the details text view is looked up but
        // left as it is.
        mTitle.setText(restaurant.getName());
        // A null filename shows the placeholder instead of a recycled row's old image. centerCrop
        // needs the 400x400 resize.
        if (restaurant.getFilename() != null) {
            Picasso.with(BaseApplication.getInstance()).load(Constants.poiImmagesUrl + restaurant.getFilename())
                    .placeholder(R.drawable.placeholder).resize(400, 400).centerCrop().into(mImageView);

        } else {
            // Cancelling any pending load for this reused view stops it from replacing the
            // placeholder afterwards.
            Picasso.with(BaseApplication.getInstance()).cancelRequest(mImageView);
            mImageView.setImageResource(R.drawable.placeholder);
        }

    }
}
