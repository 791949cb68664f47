/*
 * Static helpers for files and storage paths. They pick external storage or a fixed fallback path,
 * save bitmaps as JPEG files, and delete files or whole directory trees. They also read the lines
 * of the "emoji" asset and build image file names by mapping each digit of a numeric goods id
 * through three lookup tables. saveBitmap builds its folder from getStoragePath, and
 * getDownloadDir simply delegates to getDownloadPath.
 */
package com.zalneno.smw.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.zalneno.smw.config.Constants;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class FileUtil {
    /**
     * These constants are enum ordinals, so reordering Constants.ImageType changes their values
     * and the suffix buildImageFileName picks.
     */
    public static final int TYPE_SMALL = Constants.ImageType.SMALL.ordinal();
    public static final int TYPE_LARGE = Constants.ImageType.LARGE.ordinal();
    public static final int TYPE_DETAIL = Constants.ImageType.DETAIL.ordinal();
    public static final int TYPE_BACKGROUND = Constants.ImageType.BACKGROUND.ordinal();
    private static String basePath = null;

    public static String getStoragePath() {
        String state = Environment.getExternalStorageState();
        if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // 获取SDCard卡的状态
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            // When storage is not mounted, a fixed path is returned without checking that it
            // exists or can be written.
            return "/mnt/sdcard";
        }
    }

    /**
     * 保存bitmap图片
     */
    public static String saveBitmap(String filename, Bitmap bitmap) {
        // 确认路径是否存在并创建
        String path = getStoragePath() + "/good/savePic/";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, filename);
        BufferedOutputStream fos = null;
        try {
            fos = new BufferedOutputStream(new FileOutputStream(file));
            // Always writes JPEG at quality 80, whatever extension the file name has.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            // The folder could not be made or the file not opened: nothing was saved.
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            Log.e("FileUtil", "Can't save the bitmap to " + filename);
            // On failure the method returns null; on success it returns the absolute path of the
            // written file.
            return null;
        } finally {
            // On the error paths this is what closes the stream. After a successful close,
            // closeQuietly absorbs the second close.
            closeQuietly(fos);
        }
        return file.getAbsolutePath();
    }

    /**
     * Accepts null and swallows any IOException from close, so it can run from finally blocks
     * without hiding the first error.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    /**
     * 删除文件或者文件夹
     */
    public static boolean deleteFile(String filePath) {
        // 删除文件
        File file = new File(filePath);
        // flag holds the result of the latest delete, and any false result returns immediately. A
        // path that does not exist is not a directory, so delete fails and the method returns
        // false.
        boolean flag = false;
        Log.d("FileUtil","delete file begin");
        if(!file.isDirectory()){
            flag = file.delete();
            if (!flag) {
                Log.d("FileUtil", "deleteFile fail path " + file.getAbsolutePath());
                return false;
            }
        } else if (file.isDirectory()) {
            // 删除文件夹
            String[] fileList = file.list();
            // list() returns null when the directory cannot be read, and the method then gives up
            // before deleting anything.
            if (fileList == null) {
                Log.d("FileUtil", "deleteFile filelist is null");
                return false;
            }
            // Stops at the first failure, so children deleted earlier stay deleted. For example,
            // dir a holding file f and subdir s with file g loses f, then g, then s, and finally
            // a.
            for (int i = 0; i < fileList.length; i++) {
                File delFile = new File(filePath + File.separator
                        + fileList[i]);

                if (!delFile.isDirectory()) {
                    flag = delFile.delete();

                    if (!flag) {
                        Log.d("FileUtil", "deleteFile fail path " + delFile.getAbsolutePath());
                        return false;
                    } else {
                        Log.d("FileUtil", delFile.getAbsolutePath() + "delete success");
                    }
                } else if (delFile.isDirectory()) {
                    Log.d("FileUtil","delete sub directory begin");
                    String delPath = filePath + File.separator + fileList[i];
                    // Recurses with the same path-building rule, so the subtree is emptied before
                    // the subdirectory itself is removed.
                    flag = deleteFile(delPath);
                    if (!flag) {
                        Log.d("FileUtil", "deleteFile fail path " + delPath);
                        return false;
                    }
                }
            }
            // Runs only after every child is gone, because File.delete fails on a directory that
            // still has entries.
            flag = file.delete();
            if (!flag) {
                Log.d("FileUtil", "deleteFile fail " + file.getAbsolutePath());
                return false;
            }
        }
        Log.d("FileUtil", "deleteFile success");
        return true;
    }

    /*
     * 调用context.getDatabasePath()方法获取数据库路径
     */
    public static String getDatabasePath(Context context, String userId) {
        // userId is used as the database file name, so each user id gets its own path.
        return context.getDatabasePath(userId).getPath();
    }

    /**
     * Returns one entry per line of the asset in file order, with line endings stripped. An
     * IOException returns null rather than an empty list.
     */
    public static List<String> readEmojiList(Context context) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            List<String> list = new ArrayList<String>();
            is = context.getResources().getAssets().open("emoji");
            // The asset is decoded as UTF-8 no matter what the device's default charset is.
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                list.add(line);
            }
            return list;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            closeQuietly(reader);
            closeQuietly(is);
        }
    }

    /**
     * Takes one of the TYPE_ constants and appends the matching suffix to the coded name. For
     * example, TYPE_SMALL gives code + "-smallicon.jpg".
     */
    public static String buildImageFileName(String goodId, int imageType) {
        String imageFileName = toCodeName(goodId);
        if (imageFileName == null)
            return null;
        if (imageType == TYPE_SMALL) {
            imageFileName += "-smallicon.jpg";
        } else if (imageType == TYPE_LARGE) {
            imageFileName += "-largeicon.jpg";
        } else if (imageType == TYPE_DETAIL) {
            imageFileName += ".jpg";
        } else if (imageType == TYPE_BACKGROUND) {
            imageFileName += "_background.jpg";
        } else {
            // Any int that is not one of the four type constants gives null.
            imageFileName = null;
        }
        return imageFileName;
    }

    /**
     * goodId must be non-empty and contain only the digits 0-9. Any other character indexes
     * outside the tables and throws, and an empty id makes the substring bounds invalid.
     */
    public static String toCodeName(String goodId) {
        final String[] group1 = {"b", "3", "i", "j", "m", "q", "8", "u", "x", "2"};
        final String[] group2 = {"9", "d", "g", "k", "o", "0", "s", "v", "4", "y"};
        final String[] group3 = {"a", "e", "h", "l", "7", "p", "t", "6", "w", "z"};
        // Concatenates three mapped copies of the id, so a 4-digit id gives 12 characters.
        String append = mapDigits(goodId, group1) + mapDigits(goodId, group2) + mapDigits(goodId, group3);

        // Drops the first character and the last two. The 12-character example keeps 9 characters
        // and returns an 11-character name starting with "co".
        String result = "co" + append.substring(1, append.length() - 2);
        return result;
    }

    /**
     * 通过输入的商品代码 和 与数字对应的数组，将一个商品代码映射为id
     */
    private static String mapDigits(String goodId, String[] group) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < goodId.length(); i++) {
            // Subtracting '0' turns the digit characters '0'..'9' into indexes 0..9 of the group.
            buffer.append(group[goodId.charAt(i) - '0']);
        }
        return buffer.toString();
    }
    //获取不同机型下的下载缓存地址	

    public static String getDownloadPath(Context context) {
        // context is only tested for null and never read, and both branches build the same
        // "/goutong/download" suffix.
        if (isSdCardMounted()) {
            if (context != null) {
                return Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/goutong/download";
            } else {
                // DOWNLOAD_DIR was computed once when the class loaded, so its base path reflects
                // storage at that moment, not the current call.
                return DOWNLOAD_DIR;
            }
        } else {
            if (context != null) {
                // When storage is not mounted, both branches return the same fixed internal path.
                return "/data/data/goutong/download";
            } else {
                return "/data/data/goutong/download";
            }
        }
    }

    public static String getDownloadDir(Context context) { return getDownloadPath(context); }

    //判断sd卡是否正常挂载
    public static boolean isSdCardMounted() {
        // Compares case-sensitively, while getStoragePath uses equalsIgnoreCase.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Static initializers finish before any static method can run from outside, so getDownloadPath
     * always sees this field already set.
     */
    private final static String DOWNLOAD_DIR = Environment
            .getExternalStorageDirectory().getAbsolutePath() + "/goutong/download";
}
