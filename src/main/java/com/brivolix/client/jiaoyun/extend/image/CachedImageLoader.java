/*
 * Shows remote images in ImageViews. display() puts the loading bitmap in place at once, a
 * two-thread pool downloads the URL into a cache file or reuses one already there, and the decoded
 * bitmap is posted back to the main thread. Each view's tag holds the URL it last asked for, so an
 * older, slower load can't overwrite a newer one. All callers share one instance through
 * getInstance(), and clear() deletes the cached files.
 */
package com.brivolix.client.jiaoyun.extend.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import com.brivolix.client.jiaoyun.util.CacheUtils;
import com.brivolix.client.jiaoyun.util.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image URLs into ImageViews off the main thread, caching each download in
 * CacheUtils.getImageCacheDir(); clear() empties that cache.
 */
public class CachedImageLoader {

    private static final String TAG = CachedImageLoader.class.getSimpleName();

    private static CachedImageLoader instance;

    /**
     * At most two downloads or decodes run at once; further display() calls wait in the pool's
     * queue.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    /**
     * Results are posted here because ImageViews may only be touched on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Lazily creates the one shared instance; synchronized so two threads can't each create their
     * own.
     */
    public static synchronized CachedImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new CachedImageLoader();
        }
        return instance;
    }

    public static CachedImageLoader from(Context context) {
        return getInstance(context);
    }

    public void display(ImageView imageView, String url, Bitmap loadingBitmap, Bitmap failedBitmap) {
        display(imageView, url, loadingBitmap, failedBitmap, 1);
    }

    /**
     * @param sampleSize the image is decoded at 1/sampleSize of its width and height
     */
    public void display(final ImageView imageView, final String url, Bitmap loadingBitmap,
                        final Bitmap failedBitmap, final int sampleSize) {
        // The tag records the latest URL asked for this view. If the view is reused for another
        // URL before this load ends, the check in the result callback drops this load's bitmap.
        imageView.setTag(url);
        imageView.setImageBitmap(loadingBitmap);
        // An empty or null URL shows the failed bitmap straight away and queues no work.
        if (TextUtils.isEmpty(url)) {
            imageView.setImageBitmap(failedBitmap);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url, sampleSize);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (url.equals(imageView.getTag())) {
                            imageView.setImageBitmap(bitmap != null ? bitmap : failedBitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url, int sampleSize) {
        // The file name is the URL's hash in hex, so the same URL always maps to the same file;
        // for example, a hash of 255 gives "ff.img".
        File file = new File(CacheUtils.getImageCacheDir(), Integer.toHexString(url.hashCode()) + ".img");
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                // The body goes to a ".part" file and is renamed only after it is fully copied. An
                // interrupted download therefore never sits under the final name, which later
                // loads would treat as cached.
                File part = new File(file.getPath() + ".part");
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    connection.disconnect();
                }
                part.renameTo(file);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Values below 1 are raised to 1. For example, sampleSize 2 on a 1000x800 image
            // decodes to 500x400.
            options.inSampleSize = Math.max(1, sampleSize);
            return BitmapFactory.decodeFile(file.getPath(), options);
        } catch (Exception e) {
            LogUtils.log(TAG, "load " + url + ": " + e);
            return null;
        }
    }

    /**
     * Deletes every cached image.
     */
    public void clear() {
        // listFiles() returns null when the directory is missing or unreadable, so there is
        // nothing to delete then; leftover ".part" files are deleted too.
        File[] files = new File(CacheUtils.getImageCacheDir()).listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
