// Stand-in for ImagePicker 0.6.x's CropImageView: only its Style, which the app passes as an option.
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style {
        RECTANGLE, CIRCLE
    }
}
