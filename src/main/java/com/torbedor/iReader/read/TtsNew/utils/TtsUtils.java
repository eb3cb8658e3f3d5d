/*
 * Static helpers for text-to-speech reading: speed labels, a saved reading position, time
 * formatting, zip extraction and rounded bitmap crops. Speed labels come from two tables filled in
 * the static initializer. getSpeedLabels picks a table by a stored plug-in version. getSpeedLabel
 * snaps unknown speeds to the nearest standard value and writes that value back to the reading
 * config. saveBean, loadSavedBean and clearSavedBean share the "sp_tts_all" preference key, which
 * holds the saved position as JSON. Loading drops the record when its book file no longer exists.
 */
package com.torbedor.iReader.read.TtsNew.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.read.Book.AbstractBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.TtsEntryUtils;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Tts语音播放工具类
 */
public class TtsUtils {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
     */
    public static final long ONE_DAY_MILLIS = 24 * 60 * 60 * 1000L;
    /**
     * Shared formatter used by formatSpeed. No rounding mode is set, so it uses DecimalFormat's
     * default HALF_EVEN.
     */
    public static DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
    public final static String LOG_TAG = "UtilTools";
    /**
     * Keys are the integer speed values stored in the config, and values are their display labels.
     */
    public static SparseArray<String> SPEED_LABELS_NEW = new SparseArray<>(); // 新版速度文案
    public static SparseArray<String> SPEED_LABELS_OLD = new SparseArray<>(); // 旧版速度文案

    static {
        SPEED_LABELS_NEW.put(1, "0.5X");
        SPEED_LABELS_OLD.put(1, "0.5X");

        SPEED_LABELS_NEW.put(20, "0.75X");
        SPEED_LABELS_OLD.put(20, "0.75X");

        SPEED_LABELS_NEW.put(50, "1.0X");
        SPEED_LABELS_OLD.put(50, "1.0X");

        SPEED_LABELS_NEW.put(58, "1.25X");
        SPEED_LABELS_OLD.put(58, "1.25X");

        SPEED_LABELS_NEW.put(73, "1.5X");
        SPEED_LABELS_OLD.put(73, "1.5X");

        SPEED_LABELS_NEW.put(83, "1.75X");
        SPEED_LABELS_OLD.put(83, "1.75X");

        SPEED_LABELS_NEW.put(100, "2.0X");
        SPEED_LABELS_OLD.put(100, "2.0X");

        //新版本sdk系统下才有2.5 和3.0
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the new table gets the two higher speeds, and only on M or later. The old table
            // keeps exactly the seven keys in SPEED_VALUES.
            SPEED_LABELS_NEW.put(125, "2.5X");
            SPEED_LABELS_NEW.put(150, "3.0X");
        }
    }

    /**
     * The seven keys common to both tables, in ascending order. getSpeedLabel snaps only to these,
     * so 125 and 150 are never snap targets.
     */
    private static final int[] SPEED_VALUES = {1, 20, 50, 58, 73, 83, 100};
    public static final int BUFFER_SIZE = 8192;

    /**
     * 是否显示tts提示信息 (显示过之后就不再显示)
     * 1. 书满足朗读条件
     * 2. 提示信息没有显示过，返回true后就标记为已显示
     */
    public static boolean shouldShowTtsTips(AbstractBook book) {
        // A null book, null info or empty path returns false without reading or writing the
        // preference.
        if (book == null || book.getBookInfo() == null) {
            return false;
        } else if (TextUtils.isEmpty(book.getBookInfo().mFile)) {
            return false;
        }

        boolean isb = TtsEntryUtils.isPlayingBook(book.getBookInfo().mFile, book.getBookInfo().mBookID);
        // The flag is written only on the branch that returns true. That gives at most one true
        // result for as long as the stored flag stays set.
        if (isb) {
            boolean showed = SPHelperTemp.getInstance().getBoolean(CONSTANT.SP_KEY_TTS_TIPS_VIEW_SHOWED, false);
            if (showed) {
                return false;
            } else {
                SPHelperTemp.getInstance().setBoolean(CONSTANT.SP_KEY_TTS_TIPS_VIEW_SHOWED, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Piecewise linear. Up to 50 the result is speed/100 + 0.5, so 20 gives "0.7" and 50 gives
     * "1.0". Above 50 it is 0.018 × speed + 0.2, so 73 gives 1.514 and prints "1.5", and 100 gives
     * "2.0".
     */
    private static String formatSpeed(int speed) {
        if (speed <= 50) {
            double speedDouble = speed * 5.0 / 50 + 5;
            return ONE_DECIMAL_FORMAT.format(speedDouble / 10.0);
        } else {
            double speedDouble = (speed * 9.0 / 50) - 3 + 5;
            return ONE_DECIMAL_FORMAT.format(speedDouble / 10.0);
        }
    }

    public static String formatSpeedText(int speed) {
        String tmp = formatSpeed(speed);
        return tmp;
    }

    /**
     * 解压缩一个文件
     *
     * @param zipFile    压缩文件
     * @param folderPath 解压缩的目标目录
     * @param update     目标文件已存在时是否覆盖
     */
    public static boolean unzipFile(String zipFile, String folderPath, boolean update) {
        // ret turns false on any I/O failure, and have turns true once any entry is handled. An
        // empty archive therefore returns false, as does any error.
        boolean ret = true;
        boolean have = false;
        ZipInputStream zis = null;
        InputStream fis = null;
        try {
            File file = new File(zipFile);
            fis = new FileInputStream(file);
            zis = new ZipInputStream(fis);

            ZipEntry zipEntry = null;
            while ((zipEntry = zis.getNextEntry()) != null) {
                String zipname = zipEntry.getName();
                try {
                    String name = zipname;
                    // Only the last path segment is kept, so every entry lands directly in
                    // folderPath. Entries with the same file name in different folders map to the
                    // same target file.
                    if (zipname.contains("/")) {
                        String[] splits = zipname.split("/");
                        name = splits[splits.length - 1];
                    }
                    File newFile = new File(folderPath + File.separator + name);
                    if (zipEntry.isDirectory()) {
                        if (!newFile.exists()) {
                            newFile.mkdirs();
                        }
                    } else {
                        boolean exist = newFile.exists();
                        if (update && exist) {
                            newFile.delete();
                            newFile.createNewFile();
                        }

                        if (!exist) {
                            // 没解压缩前文件是不存在的
                            File parent = newFile.getParentFile();
                            parent.mkdirs();
                            newFile.createNewFile();
                        }

                        FileOutputStream fos = new FileOutputStream(newFile);

                        int numBytesRead;
                        byte[] buff = new byte[BUFFER_SIZE];

                        // read returns -1 at the end of the current entry, not of the archive. The
                        // copy runs in BUFFER_SIZE chunks.
                        while ((numBytesRead = zis.read(buff, 0, buff.length)) != -1) {
                            fos.write(buff, 0, numBytesRead);
                        }
                        fos.close();
                    }
                    have = true;
                } catch (IOException e) {
                    LOG.e(e);
                    ret = false;
                    break;
                }
            }
            zis.close();
            fis.close();
        } catch (Exception e) {
            LOG.e(e);
            ret = false;
        }
        return have && ret;
    }

    /**
     * 清除TTS存档记录
     */
    public static void clearSavedBean() {
        // Logs the caller's stack trace so it shows who cleared the record.
        LOG.D("TTS_check", "clearTTSBean   \n" + Log.getStackTraceString(new Throwable()));
        // Stores an empty string instead of removing the key. loadSavedBean treats empty as "no
        // record".
        SPHelperTemp.getInstance().setString("sp_tts_all", "");
    }

    public static TTSSaveBean loadSavedBean() {
        String saved = SPHelperTemp.getInstance().getString("sp_tts_all", "");
        LOG.I(LOG_TAG, "从SP读取TTS存档信息: " + saved);
        if (TextUtils.isEmpty(saved)) {
            LOG.I(LOG_TAG, "SP中无TTS存档信息");
            return null;
        }
        // fastjson maps the stored string back into a TTSSaveBean, the same form saveBean writes.
        TTSSaveBean bean = JSON.parseObject(saved, TTSSaveBean.class);
        //检查书籍文件是否存在,不存在则清除记忆
        if (bean != null && !FILE.isExist(bean.getFilePath())) {
            LOG.I(LOG_TAG, "TTS书籍文件已被删除,清除存档: " + bean.getFilePath());
            clearSavedBean();
            return null;
        }
        return bean;
    }

    /**
     * Walks every entry, so it takes linear time. Returns null for an empty map. "Last" follows
     * the map's iteration order.
     */
    public static <K, V> Map.Entry<K, V> getLastEntry(LinkedHashMap<K, V> map) {
        Iterator<Map.Entry<K, V>> iterator = map.entrySet().iterator();
        Map.Entry<K, V> last = null;
        while (iterator.hasNext()) {
            last = iterator.next();
        }
        return last;
    }

    /**
     * Divides by 220 and rounds half up, so 330 gives 2 and 109 gives 0. It undoes
     * toDurationMillis: roundScale(toDurationMillis(s)) == s.
     */
    public static int roundScale(int scale) {
        return (int) Math.round(scale / 220d);
    }

    /**
     * Multiplies by 220 ms, so 5 gives 1100.
     */
    public static int toDurationMillis(int scale) {
        return (int) Math.round(scale * 0.22 * 1000d);
    }

    public static SparseArray<String> getSpeedLabels() {
        // Any value below the threshold, including the default 0 when nothing is stored, selects
        // the old table.
        float fPlugVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0);
        if (fPlugVersion < 376.0f) {
            return SPEED_LABELS_OLD;
        }
        return SPEED_LABELS_NEW;
    }

    public static boolean isLegacyAndroid() {
        // Includes M itself. The static block also adds the higher speeds on M, so on M both this
        // and the extra labels apply.
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.M;
    }

    /**
     * Returns true when the given book is not the one currently being spoken. A null book or null
     * info returns false.
     */
    public static boolean isBookTtsMissing(AbstractBook book) {
        if (book == null || book.getBookInfo() == null) {
            return false;
        }

        if (!TtsEntryUtils.isSpeakingSameBook(book.getBookInfo().mFile, book.getBookInfo().mBookID)) {
            return true;
        }
        return false;
    }

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * When one input is null, the other is returned as-is, so both null gives null. Arrays.copyOf
     * keeps a's runtime component type for the result.
     */
    public static <T> T[] concatArrays(T[] a, T[] b) {
        if (a == null) {
            return b;
        } else if (b == null) {
            return a;
        }
        int aLen = a.length;
        int bLen = b.length;
        T[] c = (T[]) Arrays.copyOf(a, aLen + bLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    /**
     * 获取速度标签
     *
     * @param speed
     * @return 如果speed不是标准值 将speed转为最接近的标准值
     */
    public static String getSpeedLabel(int speed) {
        SparseArray<String> labels = getSpeedLabels();
        int size = SPEED_VALUES.length;
        // Exact keys return at once. This includes 125 and 150 when the new table is active.
        if (labels.get(speed) != null) { // 不用遍历SPEED_VALUES 直接返回
            return labels.get(speed);
        }
        float minDistance = Math.abs(speed - SPEED_VALUES[0]);
        int closestIndex = 0;
        // Strict < keeps the earlier, lower value on ties. 35 is 15 from both 20 and 50, so it
        // snaps to 20. 60 snaps to 58, giving "1.25X".
        for (int i = 1; i < size; i++) {
            float distance = Math.abs(speed - SPEED_VALUES[i]);
            if (distance < minDistance) {
                minDistance = distance;
                closestIndex = i;
            }
        }
        // Side effect: the snapped value is written to the reading config, so later calls hit the
        // fast path.
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(SPEED_VALUES[closestIndex]);
        return labels.get(SPEED_VALUES[closestIndex]);
    }

    /**
     * Truncates, so 119,999 ms gives 1.
     */
    public static int toMinutes(long duration) {
        return (int) (duration / (60 * 1000));
    }

    public static StringBuilder formatHms(long duration) {
        StringBuilder finalTime = new StringBuilder();
        // Zero returns early without the per-field padding. The result is the same "00:00:00" the
        // general path would build.
        if (duration == 0) {
            LOG.I("[TICK]", " --->>> 时间转化为字符串 时间为0 直接返回:00:00:00");
            finalTime.append("00:00:00");
            return finalTime;
        }

        // 3,725,000 ms is 3725 s, which gives "01:02:05". Hours never wrap, so 100 hours prints as
        // "100".
        long totalSeconds = duration / 1000;
        long hours = totalSeconds / 3600;
        if (hours < 10) {
            finalTime.append(0).append(hours);
        } else {
            finalTime.append(hours);
        }

        finalTime.append(":");
        long minutes = (totalSeconds % 3600) / 60;
        if (minutes < 10) {
            finalTime.append(0).append(minutes);
        } else {
            finalTime.append(minutes);
        }

        finalTime.append(":");
        long seconds = totalSeconds % 60;
        if (seconds < 10) {
            finalTime.append(0).append(seconds);
        } else {
            finalTime.append(seconds);
        }
        LOG.I("[TICK]", " --->>> 时间转化为字符串 milliseconds:" + duration + " ---->" + finalTime.toString());
        return finalTime;
    }

    public static StringBuilder formatMinSec(long duration) {
        StringBuilder finalTime = new StringBuilder();
        // Minutes do not roll into hours, so 3,725,000 ms gives "62:05".
        long minutes = duration / (1000 * 60);
        if (minutes < 10) {
            finalTime.append(0).append(minutes);
        } else {
            finalTime.append(minutes);
        }

        finalTime.append(":");
        long seconds = (duration / 1000) % 60;
        if (seconds < 10) {
            finalTime.append(0).append(seconds);
        } else {
            finalTime.append(seconds);
        }
        return finalTime;
    }

    public static String formatHours(long duration) {
        DecimalFormat df = new DecimalFormat("0.0");
        df.setRoundingMode(RoundingMode.HALF_UP); // 设置四舍五入
        // Float division to hours, rounded half up to one decimal. 5,400,000 ms gives "1.5".
        return df.format(duration / 1000f / 3600);
    }

    /**
     * 保存语音存档
     *
     * @param bean
     */
    public static void saveBean(TTSSaveBean bean) {
        // The bean is converted to a JSON object and then to a string, which loadSavedBean parses
        // back.
        String content = JSON.toJSON(bean).toString();
        SPHelperTemp.getInstance().setString("sp_tts_all", content);
    }

    public static void setTextStrokeWidth(TextView textView, float width) {
        if (textView == null || textView.getPaint() == null) {
            return;
        }

        // Negative widths are clamped to 0. FILL_AND_STROKE makes the stroke thicken the glyphs.
        if (width < 0) {
            width = 0;
        }

        textView.getPaint().setStrokeWidth(width);
        textView.getPaint().setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * 居中裁剪为圆角正方形
     *
     * @param bitmap
     * @param cornor
     * @return 宽高无效时返回null
     */
    public static Bitmap cropSquareRounded(Bitmap bitmap, int cornor) {
        // A corner of 1 or less returns the input uncropped. Zero size returns null, and an
        // exception returns the input.
        if (cornor <= 1) {
            return bitmap;
        }
        try {
            int pictureWidth = bitmap.getWidth();
            int pictureHeight = bitmap.getHeight();
            if (pictureWidth > 0 && pictureHeight > 0) {
                // The square side is the shorter dimension, centred. A 400×300 bitmap gives side
                // 300 and source rect (50,0,350,300).
                int squareWidth = Math.min(pictureWidth, pictureHeight);
                int squareHeight = squareWidth;

                Bitmap resultBitmap = Bitmap.createBitmap(squareWidth, squareHeight,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(resultBitmap);
                Paint paint = new Paint();
                final Rect srcRect = new Rect(
                        (pictureWidth - squareWidth) / 2,
                        (pictureHeight - squareHeight) / 2,
                        (pictureWidth - squareWidth) / 2 + squareWidth,
                        (pictureHeight - squareHeight) / 2 + squareHeight);
                final Rect dstRect = new Rect(0, 0, squareWidth, squareHeight);
                paint.setAntiAlias(true);
                // Draws an opaque rounded mask. SRC_IN then keeps the bitmap's pixels only where
                // the mask was drawn.
                canvas.drawRoundRect(new RectF(dstRect), cornor, cornor, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmap, srcRect, dstRect, paint);
                return resultBitmap;
            }
            // Reached only for zero or negative dimensions, so the method returns null in that
            // case.
            bitmap = null;
        } catch (Exception e) {

        }
        return bitmap;
    }

    /**
     * Only the exact values 0, 25, 50 and 75 map to 0–3. Everything else, including 100 and values
     * in between, gives 4.
     */
    public static int progressToLevel(int progress) {
        if (progress == 0) {
            return 0;
        } else if (progress == 25) {
            return 1;
        } else if (progress == 50) {
            return 2;
        } else if (progress == 75) {
            return 3;
        } else {
            return 4;
        }
    }

    public static int speedToProgress(float speedValue) {
        // These speeds are exact in binary, so a float such as 0.75f equals the double 0.75. Any
        // other speed gives 100.
        if (speedValue == 0.5) {
            return 0;
        } else if (speedValue == 0.75) {
            return 25;
        } else if (speedValue == 1.0) {
            return 50;
        } else if (speedValue == 1.25) {
            return 75;
        } else {
            return 100;
        }
    }

    /**
     * The string chapIndex goes to the position field, while the int curChapterIndex goes to the
     * chapter index.
     */
    public static TTSSaveBean createSaveBean(int bookId, String bookPath, String chapIndex, int curChapterIndex, String chapterName, boolean forbid, String bookCoverPath) {
        TTSSaveBean bean = new TTSSaveBean();
        bean.setBookID(bookId);
        bean.setFilePath(bookPath);
        bean.setCurChapterIndex(curChapterIndex);
        bean.setCurPositon(chapIndex);
        bean.setCurChapterName(chapterName);
        bean.setForbid(forbid);
        bean.setBookCoverPath(bookCoverPath);
        return bean;
    }

    /**
     * 裁剪圆角矩形
     *
     * @param bitmap        原图
     * @param corner        圆角半径
     * @param targetWidth   最终宽
     * @param targetHeight  最终高
     * @return 裁剪后的圆角图
     */
    public static Bitmap cropRoundedToSize(Bitmap bitmap, int corner, int targetWidth, int targetHeight) {
        if (corner <= 1) {
            return bitmap;
        }
        try {
            int srcWidth = bitmap.getWidth();
            int srcHeight = bitmap.getHeight();
            // Checked after the corner test, so a corner of 1 or less returns the original bitmap
            // even when sizes are invalid.
            if (srcWidth <= 0 || srcHeight <= 0 || targetWidth <= 0 || targetHeight <= 0) {
                return null;
            }

            //原图宽高比
            float scale = (srcWidth * 1.0f) / srcHeight;
            //目标宽高比
            float targetScale = (targetWidth * 1.0f) / targetHeight;

            int cropW, cropH;
            // Example: a 400×300 source with a 100×100 target has ratio 1.33 > 1.0. cropW =
            // 300/100 × 100 = 300 and cropH = 300. The source rect is (50,0,350,300) and the
            // output is 300×300.
            if (scale > targetScale) {
                //原图更宽更扁 → 需要裁掉左右
                cropW = (int) (srcHeight * 1.0f / targetHeight * targetWidth);
                cropH = srcHeight;
            } else if (scale < targetScale) {
                //原图更高更瘦 → 需要裁掉上下
                cropW = srcWidth;
                cropH = (int) (srcWidth * 1.0f / targetWidth * targetHeight);
            } else {
                cropW = srcWidth;
                cropH = srcHeight;
            }

            //居中裁剪
            Rect srcRect = new Rect(
                    (srcWidth - cropW) / 2,
                    (srcHeight - cropH) / 2,
                    (srcWidth - cropW) / 2 + cropW,
                    (srcHeight - cropH) / 2 + cropH
            );

            //目标矩形
            Rect dstRect = new Rect(0, 0, cropW, cropH);

            //生成裁剪圆角图
            Bitmap result = Bitmap.createBitmap(cropW, cropH, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            canvas.drawRoundRect(new RectF(dstRect), corner, corner, paint);

            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(bitmap, srcRect, dstRect, paint);

            return result;
        } catch (Exception e) {
            // Any failure while cropping falls back to the original bitmap instead of null.
            return bitmap; //异常兜底
        }
    }
}
