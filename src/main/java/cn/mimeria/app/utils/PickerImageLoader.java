package cn.mimeria.app.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.lzy.imagepicker.loader.ImageLoader;

/**
 * 图片选择器的图片加载
 */
public class PickerImageLoader implements ImageLoader {

    @Override
    public void displayImage(Activity activity, String path, ImageView imageView, int width, int height) {
        GlideUtils.load(path, imageView);
    }

    @Override
    public void displayImagePreview(Activity activity, String path, ImageView imageView, int width, int height) {
        GlideUtils.load(path, imageView);
    }

    @Override
    public void clearMemoryCache() {
    }
}
