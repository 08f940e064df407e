/*
 * DisplayImage starts one thread per call that downloads and decodes the URL, then posts the
 * result to the main looper. There the view is set and one of the two callbacks runs. The callback
 * is a single field read only when the result is delivered, so setting it after DisplayImage but
 * before the download ends still takes effect. All requests of one loader share that callback.
 */
package com.ralsaria.bncx.utils.asyncloadimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an image on a worker thread and shows it in an ImageView. The view and the
 * OnImageLoaderFinished callbacks are touched on the main thread only.
 */
public class ImageLoader {
    /**
     * Tied to the main looper, so results reach the view on the UI thread whichever thread called
     * DisplayImage.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnImageLoaderFinished onImageLoaderFinished;

    /**
     * The loader needs no Context: screens build it from a field initializer, before
     * BaseActivity has set the ctx they pass, so context may be null.
     */
    public ImageLoader(Context context) {
    }

    public void setOnImageLoaderFinished(OnImageLoaderFinished onImageLoaderFinished) {
        this.onImageLoaderFinished = onImageLoaderFinished;
    }

    /** flag: every caller passes false, and the loader does nothing with it. */
    public void DisplayImage(final String url, final ImageView imageView, boolean flag) {
        // There is no cache, so the same url is downloaded again on every call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // On failure the view keeps its previous image, and only fail is called.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                            if (onImageLoaderFinished != null) {
                                onImageLoaderFinished.success(bitmap);
                            }
                        } else if (onImageLoaderFinished != null) {
                            onImageLoaderFinished.fail();
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A stalled server costs up to 10 s to connect and 30 s per read before the null
            // result reaches fail.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            // Any status outside 2xx returns null without reading the body; for example, 404 / 100
            // gives 4.
            if (conn.getResponseCode() / 100 != 2) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                // decodeStream returns null for data that is not an image, which also ends in
                // fail.
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public interface OnImageLoaderFinished {
        void success(Bitmap bitmap);

        void fail();
    }
}
