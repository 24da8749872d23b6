/*
 * Pages a list of image URLs in a ViewPager. Each page is a new ImageView that Picasso fills, and
 * the view itself is the page's key object.
 */
package com.obverix.dotit.carthageland.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obverix.dotit.carthageland.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * ViewPager adapter showing one image URL per page. The list is held by reference.
 */
public class ImageAdapter extends PagerAdapter {
    private final Context mContext;
    private List<String> mUrls;

    public ImageAdapter(Context context, List<String> urls) {
        this.mContext = context;
        this.mUrls = urls;
    }

    @Override
    public int getCount() {
        // The count reads the live list, so a list that grows without a notify call is out of step
        // with the pager.
        return mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView as the key, so a page matches only its own view.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The placeholder shows until the download finishes. Picasso loads the image
        // asynchronously.
        Picasso.with(mContext).load(mUrls.get(position)).placeholder(R.drawable.placeholder).into(imageView);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the ImageView, so it is cast back and removed from the pager.
        container.removeView((ImageView) object);
    }
}
