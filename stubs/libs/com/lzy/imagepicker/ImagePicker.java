package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

/**
 * Stand-in for the image picker's settings (the library isn't served). It keeps the settings;
 * ImageGridActivity picks one image.
 */
public class ImagePicker {

    private static ImagePicker instance;

    private ImageLoader imageLoader;
    /**
     * These settings are only stored: the ImageGridActivity here reads none of them and returns
     * one image without cropping, whereas the real picker applies multi-select, the select limit
     * and crop.
     */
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

    public static synchronized ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker();
        }
        return instance;
    }

    public void setImageLoader(ImageLoader loader) {
        imageLoader = loader;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setMultiMode(boolean multi) {
        multiMode = multi;
    }

    public void setCrop(boolean cropImage) {
        crop = cropImage;
    }

    public void setShowCamera(boolean camera) {
        showCamera = camera;
    }

    public void setSaveRectangle(boolean rectangle) {
        saveRectangle = rectangle;
    }

    public void setSelectLimit(int limit) {
        selectLimit = limit;
    }

    public void setStyle(CropImageView.Style cropStyle) {
        style = cropStyle;
    }

    public void setFocusWidth(int width) {
        focusWidth = width;
    }

    public void setFocusHeight(int height) {
        focusHeight = height;
    }

    public void setOutPutX(int x) {
        outPutX = x;
    }

    public void setOutPutY(int y) {
        outPutY = y;
    }
}
