package com.dj.cihuai.barcode;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import com.torbedor.iReader.app.APP;

import java.io.IOException;

/**
 * The camera of the scan page: preview on the page's surface, one preview frame or one focus at
 * a time (each announced to a handler), the torch, and the square the code must be in.
 */
public class CameraManager {

    private static final CameraManager sInstance = new CameraManager();

    private Camera camera;
    private boolean previewing;
    private Rect framingRect;
    private byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;

    public static CameraManager getInstance() {
        return sInstance;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
        Camera.Size size = camera.getParameters().getPreviewSize();
        if (size != null) {
            frameWidth = size.width;
            frameHeight = size.height;
        }
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
        lastFrame = null;
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** Keeps the next preview frame and then sends what to handler. */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback((data, cam) -> {
            synchronized (CameraManager.this) {
                lastFrame = data;
            }
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        });
    }

    /** Focuses once and then sends what to handler. */
    public synchronized void requestAutoFocus(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        try {
            camera.autoFocus((success, cam) -> {
                if (handler != null) {
                    handler.sendEmptyMessage(what);
                }
            });
        } catch (RuntimeException e) {
            // focusing is not supported: go on as if it was done
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }
    }

    /** The last preview frame (NV21) and its size, or null when none came yet. */
    synchronized byte[] getLastFrame() {
        return lastFrame;
    }

    synchronized Point getFrameSize() {
        return new Point(frameWidth, frameHeight);
    }

    /** The centred square on screen, 60% of the narrow side, where the code must be. */
    public synchronized Rect getFramingRect() {
        if (framingRect == null) {
            DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
            int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 5;
            int left = (dm.widthPixels - side) / 2;
            int top = (dm.heightPixels - side) / 2;
            framingRect = new Rect(left, top, left + side, top + side);
        }
        return framingRect;
    }

    public synchronized void enableTorch() {
        setFlash(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void disableTorch() {
        setFlash(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setFlash(String mode) {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters p = camera.getParameters();
            if (p.getSupportedFlashModes() != null && p.getSupportedFlashModes().contains(mode)) {
                p.setFlashMode(mode);
                camera.setParameters(p);
            }
        } catch (RuntimeException e) {
            // no torch on this camera
        }
    }
}
