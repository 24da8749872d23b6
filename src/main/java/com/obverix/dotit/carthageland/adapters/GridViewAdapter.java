/*
 * Fills a GridView from a list of ImageItem objects, reusing recycled row views and setting each
 * row's title and bitmap.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.models.ImageItem;

import java.util.List;

/**
 * GridView adapter showing each ImageItem's bitmap and title in the given row layout, which must
 * hold an ImageView R.id.image and a TextView R.id.text.
 */
public class GridViewAdapter extends ArrayAdapter<ImageItem> {
    private final Context mContext;
    private int mLayoutResourceId;

    public GridViewAdapter(Context context, int layoutResourceId, List<ImageItem> data) {
        // The list goes to ArrayAdapter, which supplies getItem and the count used below.
        super(context, layoutResourceId, data);
        this.mContext = context;
        this.mLayoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        // A recycled row is reused as is, and only a null convertView inflates a new one from the
        // given layout.
        if (row == null) {
            row = LayoutInflater.from(mContext).inflate(mLayoutResourceId, parent, false);
        }
        // The text and image are set on every call, so a reused row never keeps the values of its
        // previous item.
        ImageItem item = getItem(position);
        ((TextView) row.findViewById(R.id.text)).setText(item.getTitle());
        ((ImageView) row.findViewById(R.id.image)).setImageBitmap(item.getImage());
        return row;
    }
}
