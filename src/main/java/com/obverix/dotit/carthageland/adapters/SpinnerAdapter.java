/*
 * Backs a Spinner with an array of Subject values. The closed view and the dropdown rows both
 * reuse the TextView built by ArrayAdapter, then set black text, the Montserrat font from assets
 * and the subject's name. As a result, the label always shows getName_subject rather than the base
 * adapter's own text. The count, the item and the id are all read from the same array, and an
 * item's id is its position.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obverix.dotit.carthageland.models.Subject;

public class SpinnerAdapter extends ArrayAdapter<Subject> {

    private Context context;
    private Subject[] values;

    public SpinnerAdapter(Context context, int textViewResourceId, Subject[] values) {
        super(context, textViewResourceId, values);

        this.context = context;
        this.values = values;
    }

    public int getCount() {
        return values.length;
    }

    public Subject getItem(int position) {
        return values[position];
    }

    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter requires the resource id given to the constructor to be a layout whose root
        // is a TextView, and the cast relies on that.
        TextView label = (TextView)super.getView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        applyFontToSpinner(label);
        label.setText(values[position].getName_subject());

        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView,ViewGroup parent) {
        // The dropdown rows are styled the same way as the closed view, so both show the same
        // font, colour and name.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        applyFontToSpinner(label);
        label.setText(values[position].getName_subject());

        return label;
    }

    private void applyFontToSpinner(TextView label ) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Montserrat-Regular.ttf");
        label.setTypeface(myTypeface);
    }

}
