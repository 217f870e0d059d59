/*
 * Downloads one picture over HTTP on a background thread, can scale it to a given width while
 * keeping its aspect ratio, and sets it on the view on the main thread. Any failure, whether
 * network, decoding or scaling, yields null, and the view is then left as it was.
 */
package com.telritec.ott.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Fetches one picture and shows it in an image view. */
public class ImageAsyncTask extends AsyncTask<Void, Void, Bitmap> {

    private final ImageView view;
    private final String url;
    private final int width;
    private final boolean scale;

    /** @param scale whether the picture is also scaled to exactly {@code width}. */
    public ImageAsyncTask(Context context, ImageView view, String url, int width, boolean scale) {
        this.view = view;
        this.url = url;
        this.width = width;
        this.scale = scale;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = conn.getInputStream();
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                // Closing here in finally releases the stream and the connection even when
                // decoding throws.
                in.close();
                conn.disconnect();
            }
            // The height follows the width with integer math, so a 400x600 picture scaled to width
            // 200 becomes 200x300; a width of 0 or less skips scaling.
            if (bitmap != null && scale && width > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
            }
            return bitmap;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
        }
    }
}
