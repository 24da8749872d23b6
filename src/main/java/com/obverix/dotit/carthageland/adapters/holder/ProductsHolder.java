/*
 * Fills one product row from a Product, using the same layout ids as the gift row: the name, a
 * price through the tnd_price format, a points label from the product's fidelity price number, and
 * a round image loaded with Picasso. The image URL is the base image URL, then the web path, a
 * slash and the filename. Tapping the row layout sends the product's code, as a string, to the
 * listener given to bind.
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

public class ProductsHolder extends BaseHolder {
    TextView mTitle;
    TextView mDetails;
    private final TextView mPriceTv;
    TextView mFidelityPoints;
    LinearLayout mVoucherLayout;
    CircleImageView mProductImage;

    public ProductsHolder(View itemView) {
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
        // The price is passed to String.format unchanged, so the tnd_price placeholder must fit
        // the type that getPrice returns.
        mPriceTv.setText(String.format(BaseApplication.getInstance().getString(R.string.tnd_price), voucher.getPrice()));
        // Converting the number with String.valueOf lets the points_label placeholder treat it as
        // text, whatever its numeric type.
        mFidelityPoints.setText(String.format(BaseApplication.getInstance().getString(R.string.points_label), String.valueOf(voucher.getFidelityPriceNbr())));
        // For a web path "media/p" and a filename "x.jpg", the request is baseImageUrl +
        // "media/p/x.jpg", cropped after the 200x200 resize that centerCrop needs.
        Picasso.with(BaseApplication.getInstance()).load(
                Constants.baseImageUrl + voucher.getWebPath() + "/" + voucher.getFilename().toString()
        ).placeholder(R.drawable.placeholder).resize(200, 200).centerCrop().into(mProductImage);
        // Rebinding attaches a new listener, so a recycled row reports the code of the product it
        // now shows.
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
