package com.obverix.dotit.carthageland.models;

import android.graphics.Bitmap;

/**
 * One picture of the photos grid with its title.
 */
public class ImageItem {

    private Bitmap image;
    private String title;

    public ImageItem(Bitmap image, String title) {
        this.image = image;
        this.title = title;
    }

    public Bitmap getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }
}
