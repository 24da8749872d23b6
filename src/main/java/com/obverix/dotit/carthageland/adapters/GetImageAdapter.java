package com.obverix.dotit.carthageland.adapters;

import android.content.Context;

import java.util.List;

/**
 * ImageAdapter for a URL list that is still being filled after the pager gets it. The page count
 * is the list size taken when the adapter is built and at each notifyDataSetChanged, so URLs added
 * in between show up only once the adapter is notified (ViewPager requires the count to change
 * only through a notify).
 */
public class GetImageAdapter extends ImageAdapter {
    private int mCount;

    public GetImageAdapter(Context context, List<String> urls) {
        super(context, urls);
        mCount = urls.size();
    }

    @Override
    public int getCount() {
        return mCount;
    }

    @Override
    public void notifyDataSetChanged() {
        mCount = super.getCount();
        super.notifyDataSetChanged();
    }
}
