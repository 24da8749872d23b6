/*
 * Fills one gift row from a Product: the name, a price formatted with the tnd_price string, a
 * points label built from the product's fidelity points estimate, and a round image loaded through
 * Picasso. The image URL joins the base image URL, the product's web path and its filename with a
 * slash between them. A tap on the row layout sends the product's code, as a string, to the
 * listener passed to bind.
 */
package com.obverix.dotit.carthageland.adapters.holder;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.Utils.Constants;
import com.obverix.dotit.carthageland.application.BaseApplication;
import com.obverix.dotit.carthageland.global.VoucherItemClickListener;
import com.obverix.dotit.carthageland.models.Product;

import de.hdodenhof.circleimageview.CircleImageView;

public class GiftsHolder extends BaseHolder {
    TextView mTitle;
    TextView mDetails;
    private final TextView mPriceTv;
    TextView mFidelityPoints;
    LinearLayout mVoucherLayout;
    CircleImageView mProductImage;

    public GiftsHolder(View itemView) {
        super(itemView);
        mTitle = (TextView) itemView.findViewById(R.id.product_name);
        mDetails = (TextView) itemView.findViewById(R.id.product_desc);
        mPriceTv = (TextView) itemView.findViewById(R.id.product_price);
        mFidelityPoints = (TextView) itemView.findViewById(R.id.fidelity_nbr);
        mVoucherLayout = (LinearLayout) itemView.findViewById(R.id.main_layout_voucher);
        mProductImage = (CircleImageView) itemView.findViewById(R.id.product_img);


    }

    public void bind(final Product voucher, VoucherItemClickListener voucherItemClickListener) {
        mTitle.setText(voucher.getName());
        // The price goes into String.format exactly as getPrice returns it, so the tnd_price
        // placeholder must suit that type.
        mPriceTv.setText(String.format(BaseApplication.getInstance().getString(R.string.tnd_price), voucher.getPrice()));
        // The estimate is turned into a String first, so the points_label placeholder receives it
        // as text.
        mFidelityPoints.setText(String.format(BaseApplication.getInstance().getString(R.string.points_label), String.valueOf(voucher.getFidPointsEstimation())));
        // For example, a web path "uploads/gifts" and a filename "a.png" give baseImageUrl +
        // "uploads/gifts/a.png". The 200x200 resize is what lets centerCrop run.
        Picasso.with(BaseApplication.getInstance()).load(
                Constants.baseImageUrl + voucher.getWebPath() + "/" + voucher.getFilename().toString()
        ).placeholder(R.drawable.placeholder).resize(200, 200).centerCrop().into(mProductImage);
        // Rebinding attaches a new listener, so a recycled row reports the code of the gift it
        // currently shows.
        mVoucherLayout.setOnClickListener(getItemClickListener(voucher, voucherItemClickListener));

    }

    private View.OnClickListener getItemClickListener(final Product voucher,
                                                      final VoucherItemClickListener voucherItemClickListener) {

        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voucherItemClickListener.onItemClicked(voucher.getCode().toString());
            }
        };
    }
}
