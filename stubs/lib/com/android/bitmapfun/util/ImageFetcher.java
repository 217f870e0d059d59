/*
 * Stand-in for the ImageFetcher of the "BitmapFun" sample library that the app was built with, which
 * no registry serves: the members the screens call, handing the loading and caching to Glide.
 */
package com.android.bitmapfun.util;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import com.bumptech.glide.DrawableRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageFetcher {

    private final RequestManager glide;
    private final int width;
    private final int height;
    private int loadingImage;
    private boolean fadeIn = true;
    private boolean exitTasksEarly;

    public ImageFetcher(Context context, int width, int height) {
        this.glide = Glide.with(context);
        this.width = width;
        this.height = height;
    }

    /** Glide keeps its own memory and disk caches. */
    public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void setImageFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    /** Only plain images are drawn; the screens ask for no reflection. */
    public void setReflect(boolean reflect) {
    }

    /** Loads the image at {@code data}, scaled to the fetcher's size, into {@code view}. */
    public void loadImage(Object data, ImageView view) {
        if (exitTasksEarly || data == null) {
            return;
        }
        DrawableRequestBuilder<String> request = glide.load(String.valueOf(data)).override(width, height);
        if (loadingImage != 0) {
            request = request.placeholder(loadingImage);
        }
        if (!fadeIn) {
            request = request.dontAnimate();
        }
        request.into(view);
    }

    public void setExitTasksEarly(boolean exitTasksEarly) {
        this.exitTasksEarly = exitTasksEarly;
    }

    public void setPauseWork(boolean pause) {
        if (pause) {
            glide.pauseRequests();
        } else {
            glide.resumeRequests();
        }
    }

    public void flushCache() {
    }

    public void closeCache() {
    }
}
