package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Stand-in for the image picker's settings (the library isn't served), under the short names
 * its callers use. It keeps the settings; ImageGridActivity picks one image.
 */
public class ImagePicker {

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    private boolean multiMode = true;
    private boolean crop;
    private boolean showCamera;
    private boolean saveRectangle;
    private int selectLimit = 9;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int focusWidth;
    private int focusHeight;
    private int outPutX;
    private int outPutY;

    public static synchronized ImagePicker a() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void a(ImageLoader loader) {
        imageLoader = loader;
    }

    public ImageLoader l() {
        return imageLoader;
    }

    public void a(boolean multi) {
        multiMode = multi;
    }

    public void b(boolean cropImage) {
        crop = cropImage;
    }

    public void c(boolean camera) {
        showCamera = camera;
    }

    public void d(boolean rectangle) {
        saveRectangle = rectangle;
    }

    public void a(int limit) {
        selectLimit = limit;
    }

    public void a(CropImageView.Style cropStyle) {
        style = cropStyle;
    }

    public void d(int width) {
        focusWidth = width;
    }

    public void e(int height) {
        focusHeight = height;
    }

    public void b(int x) {
        outPutX = x;
    }

    public void c(int y) {
        outPutY = y;
    }
}
