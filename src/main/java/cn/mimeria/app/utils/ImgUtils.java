package cn.mimeria.app.utils;

import com.blankj.utilcode.util.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import cn.mimeria.app.event.EventBusHelper;
import cn.mimeria.app.event.UploadEvent;
import cn.mimeria.app.helper.FuncHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import top.zibin.luban.OnCompressListener;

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

    /**
     * 压缩图片：长边不超过 1280，JPEG 质量 80，存到缩略图目录
     */
    public static void compressImage(Context context, File file, OnCompressListener listener) {
        listener.onStart();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        options.inSampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            listener.onError(new IOException("无法读取图片：" + file.getPath()));
            return;
        }
        File dir = thumbDir();
        dir.mkdirs();
        File thumb = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            listener.onSuccess(thumb);
        } catch (IOException e) {
            listener.onError(e);
        }
    }

    /**
     * 压缩后上传到七牛，结果由 UploadEvent 通知
     */
    public static void compressAndUploadImage(final Context context, File file, final String key) {
        compressImage(context, file, new OnCompressListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(File thumb) {
                FuncHelper.uploadFileToQiNiu(context, thumb, key);
            }

            @Override
            public void onError(Throwable e) {
                EventBusHelper.getInstance().postMsg(new UploadEvent(key, -1));
            }
        });
    }

    /**
     * 保存图片到相册
     */
    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap,
                "mimeria_" + System.currentTimeMillis(), "");
        return url != null;
    }
}
