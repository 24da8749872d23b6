/*
 * Fills one attraction row from a POI: the title, a description cut to a short intro followed by
 * the more-details string, and a round image loaded with Picasso from the POI image base URL. A
 * tap anywhere on the row's layout passes the POI to the click listener handed to bind. The views
 * are looked up once in the constructor and reused each time the row is rebound.
 */
package com.obverix.dotit.carthageland.adapters.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.global.AttractionItemClickListener;
import com.obverix.dotit.carthageland.models.POI;

import de.hdodenhof.circleimageview.CircleImageView;

public class AttractionHolder extends BaseHolder {
    TextView mTitle;
    TextView mDetails;
    TextView mFidelityPoints;
    LinearLayout mAttractionLayout;
    CircleImageView mProductImage;
    AttractionItemClickListener mAttratcionItemClickListener;

    public AttractionHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.marker_title);
        mDetails = (TextView) itemView.findViewById(R.id.marker_description);
        mProductImage = (CircleImageView) itemView.findViewById(R.id.marker_image);
        mAttractionLayout = (LinearLayout) itemView.findViewById(R.id.attraction_layout);

    }

    /**
     * Description and image are set only when non-null. Because rows are recycled, a null
     * description leaves the previous item's text showing; a null filename shows the placeholder.
     */
    public void bind(final POI point, AttractionItemClickListener mAttractionItemClickListener) {
        mTitle.setText(point.getName());
        if (point.getDescription() != null)
            setCustomDescriptionText(point.getDescription());
        if (point.getFilename() != null) {
            String productPath = point.getFilename();

            // centerInside with fit scales the image to the view's measured size while keeping the
            // whole picture visible, and fit delays the load until layout has given the view a
            // size.
            Picasso.with(BaseApplication.getInstance()).load(Constants.poiImmagesUrl + productPath).placeholder(R.drawable.placeholder).centerInside().fit().into(mProductImage);
        } else {
            // Cancelling stops an earlier load for this recycled view from landing after the
            // placeholder is set.
            Picasso.with(BaseApplication.getInstance()).cancelRequest(mProductImage);
            mProductImage.setImageResource(R.drawable.placeholder);
        }
        // A fresh listener is attached on each bind, so a click reports the POI now shown rather
        // than one from an earlier use of the recycled row.
        mAttractionLayout.setOnClickListener(getItemClickListener(point, mAttractionItemClickListener));

    }

    private View.OnClickListener getItemClickListener(final POI point,
                                                      final AttractionItemClickListener attractionItemClickListener) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attractionItemClickListener.onItemClicked(point);
            }
        };
    }

    private void setCustomDescriptionText(String descriptionText){
        try {

            // This keeps the first 20 characters. For example, a 50-character description shows
            // characters 0 to 19 followed by the more-details text.
            String intro = descriptionText.substring(0, 20);
            mDetails.setText(intro + BaseApplication.getInstance().getResources().getString(R.string.more_details));
        }catch (IndexOutOfBoundsException e){
            e.printStackTrace();
            mDetails.setText(descriptionText + BaseApplication.getInstance().getResources().getString(R.string.more_details));

        }
    }
}
