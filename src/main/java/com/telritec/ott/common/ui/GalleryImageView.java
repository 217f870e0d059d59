package com.telritec.ott.common.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * A poster in the GalleryFlow banner.
 */
public class GalleryImageView extends ImageView {

    public GalleryImageView(Context context) {
        super(context);
    }
}
