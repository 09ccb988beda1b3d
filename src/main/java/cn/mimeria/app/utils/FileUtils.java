package cn.mimeria.app.utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 文件工具
 */
public class FileUtils {

    /**
     * 文件或目录的大小
     *
     * @param unit 1-B 2-KB 3-MB 4-GB
     */
    public static double getFileOrFilesSize(String path, int unit) {
        return getSize(new File(path)) / Math.pow(1024, unit - 1);
    }

    public static String getAutoFileOrFilesSize(String path) {
        long size = getSize(new File(path));
        DecimalFormat df = new DecimalFormat("#.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1048576) {
            return df.format(size / 1024.0) + "KB";
        } else if (size < 1073741824) {
            return df.format(size / 1048576.0) + "MB";
        }
        return df.format(size / 1073741824.0) + "GB";
    }

    /**
     * 扩展名
     *
     * @param withDot 是否带点
     */
    public static String getFileExtName(File file, boolean withDot) {
        String name = file.getName();
        int index = name.lastIndexOf('.');
        if (index < 0) {
            return "";
        }
        return name.substring(withDot ? index : index + 1);
    }

    private static long getSize(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += getSize(f);
            }
        }
        return size;
    }
}
