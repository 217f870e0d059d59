/*
 * Stand-in for the ImageCache of the "BitmapFun" sample library that the app was built with, which
 * no registry serves. Glide keeps the images, so these are only the settings the screens make.
 */
package com.android.bitmapfun.util;

import android.content.Context;

public class ImageCache {

    public static class ImageCacheParams {

        public final String diskCacheDir;
        public float memCacheSizePercent;

        public ImageCacheParams(Context context, String diskCacheDir) {
            this.diskCacheDir = diskCacheDir;
        }

        public void setMemCacheSizePercent(float percent) {
            memCacheSizePercent = percent;
        }
    }
}
