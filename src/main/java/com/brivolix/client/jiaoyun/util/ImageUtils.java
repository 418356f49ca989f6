/*
 * Shows a remote image in an ImageView through the app's cached image loader, passing the launcher
 * icon bitmap in both of the loader's bitmap arguments.
 */
package com.brivolix.client.jiaoyun.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.brivolix.client.jiaoyun.R;
import com.brivolix.client.jiaoyun.application.JiaoYunApplication;
import com.brivolix.client.jiaoyun.extend.image.CachedImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageUtils {

    /**
     * Decoded once when the class loads, so the application context must already be available at
     * that point.
     */
    private final static Bitmap placeholderBitmap = BitmapFactory.decodeResource(
            JiaoYunApplication.getContext().getResources(), R.drawable.ic_launcher
    );

    public static void displayImage(ImageView imageView, String url){
        loadImage(imageView,url);
    }

    private static void loadImage(ImageView imageView, String url){
        CachedImageLoader imageLoader = CachedImageLoader.from(JiaoYunApplication.getContext());
        // Nothing is shown when no loader can be obtained.
        if(imageLoader != null){
            // CircleImageView targets get the extra argument 2; all other views use the
            // four-argument call.
            if(imageView instanceof CircleImageView){
                imageLoader.display(imageView,url,placeholderBitmap, placeholderBitmap,2);
            }else{
                imageLoader.display(imageView,url,placeholderBitmap, placeholderBitmap);
            }
        }
    }

}
