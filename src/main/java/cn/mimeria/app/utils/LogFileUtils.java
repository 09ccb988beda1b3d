package cn.mimeria.app.utils;

import com.blankj.utilcode.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * 日志写入文件，每天一个文件
 */
public class LogFileUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        File dir = new File(Utils.getApp().getFilesDir(), "log");
        dir.mkdirs();
        String now = DateUtils.timestampToString(DateUtils.currentTimeMillis(), DateUtils.YYYY_MM_DD_HH_MM_SS);
        try (FileWriter writer = new FileWriter(new File(dir, now.substring(0, 10) + ".txt"), true)) {
            writer.write(now + " " + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, e.toString());
        }
    }
}
