/*
 * Lists every preset transformer of the slider library in a plain one-line list, with one row per
 * enum constant in declaration order.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

/**
 * Lists the slider's preset transformers, one TextView per row holding the preset's name, so a
 * tapped row's text can be passed to SliderLayout.setPresetTransformer(String).
 */
public class TransformerAdapter extends BaseAdapter {
    private final Context mContext;

    public TransformerAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // values() returns a fresh array on each call, and its length is the number of presets.
        return SliderLayout.Transformer.values().length;
    }

    @Override
    public Object getItem(int position) {
        // The item is the enum constant itself, not its text.
        return SliderLayout.Transformer.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * No recycled view is reused here: each call inflates a new row.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        // The row text is the constant's toString(), which is the name the slider accepts as a
        // preset.
        textView.setText(SliderLayout.Transformer.values()[position].toString());
        return textView;
    }
}
