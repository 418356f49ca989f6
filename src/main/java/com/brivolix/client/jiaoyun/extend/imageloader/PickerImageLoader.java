/*
 * Decodes a local image file into an ImageView at the largest power-of-two reduction that still
 * covers the requested width and height.
 */
package com.brivolix.client.jiaoyun.extend.imageloader;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * The image picker's loader: shows a local image file in an ImageView, decoded near the given size.
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Doubles while half the current result still covers the target. For example, 4000x3000
        // with a 1000x750 target goes 1, 2, 4 and stops before 8, decoding 1000x750; a width or
        // height of 0 or less keeps the full size.
        while (width > 0 && height > 0 && options.outWidth / (sampleSize * 2) >= width
                && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }
}
