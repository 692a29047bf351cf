/*
 * Static helpers used across the app, covering logging under one tag, emptiness checks, activity
 * state, version comparison, input checks, file operations, rounding and image loading.
 */
package tech.talbenor.farmework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Array;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.Random;

/**
 * 通用工具
 */
public class MyUtils {

    private static final String TAG = "talbenor4pad";
    private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static void print(String str) {
        // String.valueOf makes a null message log as "null".
        Log.i(TAG, String.valueOf(str));
    }

    /**
     * null、空字符串、空集合、空Map、空数组均视为空
     */
    public static boolean isBlank(Object obj) {
        // The checks run in this order: null, CharSequence length, Collection, Map, then array
        // length. Anything else is never blank, so the number 0 or a string of one space returns
        // false.
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return ((CharSequence) obj).length() == 0;
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        if (obj.getClass().isArray()) {
            return Array.getLength(obj) == 0;
        }
        return false;
    }

    public static boolean isNotBlank(Object obj) {
        return !isBlank(obj);
    }

    /**
     * Activity是否已关闭或正在关闭
     */
    public static boolean isDestroy(Activity activity) {
        // A null activity counts as destroyed, so callers can pass a reference that may be null.
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 应用根目录
     */
    public static String getRootDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        // Falls back to internal storage when external storage is unavailable and
        // getExternalFilesDir returns null.
        return (dir != null ? dir : context.getFilesDir()).getPath();
    }

    public static String DateFormatTimeStr(Date date) {
        // A new formatter is built on each call, which avoids sharing SimpleDateFormat between
        // threads because it is not thread-safe; it uses the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String TimeFormatStringSec(Date date) {
        return new SimpleDateFormat("HH:mm:ss").format(date);
    }

    /**
     * 比较版本号
     * @return true 当前版本不低于要求的版本，无需更新
     */
    public static boolean compareAppVersion(String current, String required) {
        String[] c = current.trim().split("\\.");
        String[] r = required.trim().split("\\.");
        // Numeric parts are compared left to right, and the shorter version is padded with zeros.
        // For example, 1.2 against 1.2.0 is equal and returns true, 1.10 against 1.9 returns true
        // because 10 > 9, and 1.2 against 1.3 returns false. A non-numeric or empty part throws
        // NumberFormatException.
        for (int i = 0; i < Math.max(c.length, r.length); i++) {
            int cv = i < c.length ? Integer.parseInt(c[i]) : 0;
            int rv = i < r.length ? Integer.parseInt(r[i]) : 0;
            if (cv != rv) {
                return cv > rv;
            }
        }
        return true;
    }

    public static boolean isPhone(String str) {
        // The string must be 11 digits, starting with 1 followed by 3 to 9; a number starting 13
        // passes and one starting 12 fails.
        return str != null && str.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isInteger(String str) {
        // Requires at least one digit and nothing else, so a sign, spaces or an empty string fail;
        // a long digit string passes even if it is too large for an int.
        return str != null && str.matches("^\\d+$");
    }

    /**
     * 截取字符串右边n个字符
     */
    public static String rightSubstring(String str, int n) {
        // For n = 3, "abcdef" gives "def" and "ab" is returned whole; a negative n makes substring
        // throw.
        return str.length() <= n ? str : str.substring(str.length() - n);
    }

    public static String getRandomString(int length) {
        Random random = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            // Draws from 62 characters; a length of 0 or less gives an empty string.
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public static boolean directoryIsExists(String path) {
        return new File(path).isDirectory();
    }

    /**
     * 删除目录及其中所有文件
     */
    public static void deleteDirectory(String path) {
        File dir = new File(path);
        // listFiles returns null for a missing path or a plain file, and then only the final
        // delete is tried.
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file.getPath());
                } else {
                    file.delete();
                }
            }
        }
        // The directory itself is deleted last because File.delete fails on a non-empty directory;
        // the boolean results are not checked.
        dir.delete();
    }

    public static void deleteSingleFile(String path) {
        File file = new File(path);
        // The isFile check keeps this method from removing a directory.
        if (file.isFile()) {
            file.delete();
        }
    }

    public static int doubleToInt(double d) {
        // Rounds half up, so 2.5 gives 3 and -2.5 gives -2.
        return (int) Math.round(d);
    }

    /**
     * 保留两位小数
     */
    public static double doubleToDouble(double d) {
        // Scales by 100, rounds and scales back: 3.14159 becomes 314.159, rounds to 314, and
        // returns 3.14.
        return Math.round(d * 100) / 100.0;
    }

    /**
     * 读取本地图片或网络图片
     */
    public static Bitmap GetLocalOrNetBitmap(String path) {
        // Only an http or https prefix is read over the network, and that read blocks the calling
        // thread. Any other path is decoded as a local file, which gives null if decoding fails.
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try {
                InputStream in = new URL(path).openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                in.close();
                return bitmap;
            } catch (Exception e) {
                print("网络图片读取失败" + path + ":" + e);
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }

    public static void openBrowser(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity, such as the application, start the
        // browser.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
