package cn.mimeria.app.utils;

import android.content.Context;
import android.widget.ImageView;

import com.lxj.xpopup.interfaces.XPopupImageLoader;

import java.io.File;

/**
 * 大图浏览的图片加载
 */
public class PopupImageLoader implements XPopupImageLoader {

    @Override
    public void loadImage(int position, Object uri, ImageView imageView) {
        GlideUtils.load(String.valueOf(uri), imageView);
    }

    @Override
    public File getImageFile(Context context, Object uri) {
        return null;
    }
}
