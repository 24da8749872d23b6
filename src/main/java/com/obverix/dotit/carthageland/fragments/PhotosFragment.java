/*
 * Shows a grid of the images listed in the image_ids resource array. getData decodes each entry to
 * a Bitmap and pairs it with a label, and onCreateView hands that list to a GridViewAdapter using
 * grid_item_layout.
 */
package com.obverix.dotit.carthageland.fragments;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.obverix.dotit.carthageland.R;
import com.obverix.dotit.carthageland.adapters.GridViewAdapter;
import com.obverix.dotit.carthageland.models.ImageItem;

import java.util.ArrayList;

public class PhotosFragment extends BaseFragment {

    private GridViewAdapter gridAdapter;
    private GridView gridView;
    View view;

    public PhotosFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_photos, container, false);

        gridView = (GridView) view.findViewById(R.id.gridView);
        // getData runs synchronously here, so every bitmap is decoded on the main thread before
        // the view is returned.
        gridAdapter = new GridViewAdapter(getActivity(), R.layout.grid_item_layout, getData());
        gridView.setAdapter(gridAdapter);
        return view;
    }

    // Build the grid items from the image_ids resource array
    private ArrayList<ImageItem> getData() {
        final ArrayList<ImageItem> imageItems = new ArrayList<>();
        TypedArray imgs = getResources().obtainTypedArray(R.array.image_ids);
        for (int i = 0; i < imgs.length(); i++) {
            // getResourceId returns -1 for an entry that is not a resource reference. Labels count
            // from zero, so the third entry is "Image#2".
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), imgs.getResourceId(i, -1));
            imageItems.add(new ImageItem(bitmap, "Image#" + i));
        }
        // Releases the TypedArray once all entries have been read; it must not be used after this.
        imgs.recycle();
        return imageItems;

    }

}
