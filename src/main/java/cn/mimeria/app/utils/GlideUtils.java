package cn.mimeria.app.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * 图片加载：网络地址或本地路径
 */
public class GlideUtils {

    public static void load(String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Picasso picasso = Picasso.with(imageView.getContext());
        if (url.startsWith("http")) {
            picasso.load(url).into(imageView);
        } else {
            picasso.load(new File(url)).into(imageView);
        }
    }
}
