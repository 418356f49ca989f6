package com.lzy.imagepicker.bean;

import java.io.Serializable;

/**
 * Stand-in for the image picker's chosen image.
 */
public class ImageItem implements Serializable {
    public String path;
}
