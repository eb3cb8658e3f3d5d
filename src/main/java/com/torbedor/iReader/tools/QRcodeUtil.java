/*
 * Renders text as a QR code bitmap with zxing. The encoder produces a bit matrix at the requested
 * size, each module becomes codeColor or bgColor, an optional logo is drawn over the centre, and a
 * non-empty filePath also hands the bitmap to BM.compress. The bitmap is returned either way.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成（zxing）
 */
public class QRcodeUtil {

    /**
     * @param bgColor   背景色
     * @param codeColor 码点颜色
     * @param logo      中间的图标，可为 null
     * @param filePath  生成后另存的文件，可为 null
     */
    public static Bitmap generateQRImage(String content, int width, int height, int bgColor, int codeColor,
                                         Bitmap logo, String filePath, ErrorCorrectionLevel level) throws WriterException {
        // Empty content or a non-positive size returns null without encoding. A WriterException
        // from the encoder is passed on to the caller.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return null;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Without a level, L is used, which is the lowest error-correction level.
        hints.put(EncodeHintType.ERROR_CORRECTION, level == null ? ErrorCorrectionLevel.L : level);
        // The quiet zone around the code is one module wide.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        // There is one ARGB int per pixel in row-major order, so pixel (x, y) sits at y * width +
        // x. The matrix already has width by height entries because those sizes were passed to
        // encode.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? codeColor : bgColor;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        // A recycled logo is skipped, because drawing a recycled bitmap would throw.
        if (logo != null && !logo.isRecycled()) {
            // The logo is scaled into a centred square one fifth of the shorter side. For 500x400
            // that is 80 px at left 210, top 160.
            int size = Math.min(width, height) / 5;
            int left = (width - size) / 2;
            int top = (height - size) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + size, top + size), null);
        }
        if (filePath != null && filePath.length() > 0) {
            BM.compress(bitmap, filePath);
        }
        return bitmap;
    }
}
