/*
 * Common RecyclerView.ViewHolder base that the row holders extend; it only passes the row view on
 * to the superclass.
 */
package com.obverix.dotit.carthageland.adapters.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseHolder extends RecyclerView.ViewHolder {

    public BaseHolder(View itemView) {
        super(itemView);
    }
}
