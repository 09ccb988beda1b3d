package cn.mimeria.app.utils;

import com.blankj.utilcode.util.Utils;

import java.io.File;

/**
 * 图片工具：压缩后的缩略图存放在缓存目录 thumb 下
 */
public class ImgUtils {
    private static File thumbDir() {
        return new File(Utils.getApp().getCacheDir(), "thumb");
    }

    /**
     * 清除全部缩略图
     */
    public static void clearAllThumb() {
        File[] files = thumbDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
