package com.lzy.imagepicker.view;

/**
 * Stand-in for the picker's crop view; only its style names are used.
 */
public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
