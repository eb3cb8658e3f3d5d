/*
 * Runs a ZXing reader on its own looper thread. The constructor fixes the format and charset
 * hints, run builds the thread's handler and then lets getHandler's waiters go, and a decode
 * message reads the last preview frame the shared CameraManager kept. That whole frame is decoded
 * and the result or a failure is posted to the app's current page handler. A decode only ever sees
 * whatever frame the one-shot preview callback stored last, and the quit message stops the looper,
 * which ends run.
 */
package com.dj.cihuai.barcode;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.torbedor.iReader.app.APP;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * Decodes the camera's frames off the main thread. Message 7005 (focus done) decodes the last
 * preview frame and tells the page 7003 with the result or 7004; message 7006 ends the thread.
 */
public class DecodeThread extends Thread {

    static final int MSG_DECODE = 7005;
    static final int MSG_QUIT = 7006;
    static final int MSG_SUCCESS = 7003;
    static final int MSG_FAIL = 7004;

    private final MultiFormatReader reader = new MultiFormatReader();
    private final CountDownLatch ready = new CountDownLatch(1);
    private Handler handler;

    public DecodeThread(Collection<BarcodeFormat> formats, String characterSet) {
        super("barcode-decode");
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        // Null or empty formats fall back to QR plus five linear product-code formats.
        if (formats == null || formats.isEmpty()) {
            formats = EnumSet.of(BarcodeFormat.QR_CODE, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
                    BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.CODE_128);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        if (characterSet != null) {
            hints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        // decodeWithState reuses the hints set here on every frame, so they are set once and not
        // per decode.
        reader.setHints(hints);
    }

    /** The thread's handler; waits until the thread is running. */
    public Handler getHandler() {
        try {
            // Blocks until run has created the handler; if the wait is interrupted, the flag is
            // restored and the handler may still be null.
            ready.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return handler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DECODE) {
                    decode();
                } else if (msg.what == MSG_QUIT) {
                    Looper.myLooper().quit();
                }
            }
        };
        // Counted down only after the handler is assigned, so a normal wait in getHandler never
        // returns null.
        ready.countDown();
        Looper.loop();
    }

    private void decode() {
        CameraManager camera = CameraManager.getInstance();
        byte[] frame = camera.getLastFrame();
        Point size = camera.getFrameSize();
        Result result = null;
        // A size of zero means openDriver found no preview size, so the frame is skipped and a
        // failure is reported instead.
        if (frame != null && size.x > 0 && size.y > 0) {
            try {
                PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame, size.x, size.y,
                        0, 0, size.x, size.y, false);
                result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (Exception e) {
                result = null;
            } finally {
                // Clears the reader's state after every attempt, whether it succeeded or threw, so
                // the next frame starts fresh.
                reader.reset();
            }
        }
        // With no current page handler, the result is dropped without notice.
        Handler page = APP.getCurrHandler();
        if (page != null) {
            if (result != null) {
                Message.obtain(page, MSG_SUCCESS, result).sendToTarget();
            } else {
                page.sendEmptyMessage(MSG_FAIL);
            }
        }
    }
}
