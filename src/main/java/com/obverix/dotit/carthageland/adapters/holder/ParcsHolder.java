/*
 * Fills one park row from a Parc. The title and the full description go straight into text views,
 * and the image is loaded with Picasso from the parks image base URL joined to the filename. A tap
 * on the row's main layout passes the Parc to the listener given to bind.
 */
package com.obverix.dotit.carthageland.adapters.holder;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.global.ParcItemClickListener;
import com.obverix.dotit.carthageland.models.Parc;

public class ParcsHolder extends BaseHolder {
    TextView mTitle;
    public ImageView mImageView;
    TextView mDetails;
    LinearLayout mMainLayout;

    public ParcsHolder(View v) {
        super(v);
        mTitle = (TextView) v.findViewById(R.id.tv_restaurant_title);
        mImageView = (ImageView) v.findViewById(R.id.iv_restaurant);
        mDetails = (TextView) v.findViewById(R.id.tv_restaurant_details);
        mMainLayout = (LinearLayout) v.findViewById(R.id.main_parc_layout);
    }

    public void bind(final Parc parc, ParcItemClickListener parcItemClickListener) {
        mTitle.setText(parc.getName());
        mDetails.setText(parc.getDescription());
        // Logs the full image URL at error level under the tag "TAG" on every bind; when there is
        // no filename, the URL ends in "null".
        Log.e("TAG", "the image url is " + Constants.parcsImagesUrl + parc.getFilename());
        // No image load when the filename is null: the placeholder replaces a recycled row's image.
        if (parc.getFilename() != null) {
            // The placeholder shows until the download finishes and also covers the old image of a
            // recycled view in the meantime.
            Picasso.with(BaseApplication.getInstance()).load(Constants.parcsImagesUrl + parc.getFilename()).placeholder(R.drawable.placeholder).into(mImageView);
        } else {
            // Cancelling first keeps an earlier request for this reused view from overwriting the
            // placeholder.
            Picasso.with(BaseApplication.getInstance()).cancelRequest(mImageView);
            mImageView.setImageResource(R.drawable.placeholder);
        }
        // A new listener on each bind ties the click to the Parc now shown rather than to one
        // bound earlier to the same row.
        mMainLayout.setOnClickListener(getItemClickListener(parc, parcItemClickListener));


    }

    private View.OnClickListener getItemClickListener(final Parc parc,
                                                      final ParcItemClickListener parcItemClickListener) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parcItemClickListener.onItemClicked(parc);
            }
        };
    }
}
