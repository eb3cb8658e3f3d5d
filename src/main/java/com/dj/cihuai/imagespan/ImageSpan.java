/*
 * Shows an inline image inside editor text: either a local picture that is to be uploaded, or a
 * remote picture fetched through the Volley image cache. The constructors call init. It copies a
 * file at the camera image path, builds paints and labels, sizes the box from containerWidth, and
 * then either checks the local file or starts the download. A single state field drives drawing:
 * the bitmap preview or a grey box, a spinning progress drawable with a label while busy, a reload
 * icon with a label after a failure, or a centred text when the path is bad.
 * listener.onSpanUpdated asks the host to redraw, and a click inside reloadRect retries the step
 * that failed.
 */
package com.dj.cihuai.imagespan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.MultipartUploader;
import com.torbedor.iReader.online.ThemeColorUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.UploadIconUtil;

public class ImageSpan extends EditorSpan {
    /**
     * Values of state, which draw, drawPreview, isInReloadArea and onClick branch on. state stays
     * 0 until some step sets it, and draw matches no branch for 0, so nothing is painted.
     */
    private static final int STATE_UPLOADING = 1;
    private static final int STATE_UPLOAD_FAILED = 2;
    private static final int STATE_LOADED = 3;
    private static final int STATE_LOADING = 4;
    private static final int STATE_DOWNLOAD_FAILED = 5;
    private static final int STATE_PATH_ERROR = 6;

    /**
     * Pixel sizes converted from dp once for the class and shared by every span.
     */
    private static final int textGap = Util.dipToPixel2(8);
    private static final int iconSize = Util.dipToPixel2(16);
    private static final int verticalPadding = Util.dipToPixel2(5);
    private ImgInsertInfo imageInfo;
    private MultipartUploader loader;
    private MaterialProgressDrawable progressDrawable;
    private Drawable.Callback drawableCallback;
    private Paint bitmapPaint;
    private Paint backgroundPaint;
    private Paint textPaint;
    private String uploadingText;
    private String downloadingText;
    private String uploadFailText;
    private String downloadFailText;
    private String loadFailText;
    private String pathErrorText;
    private String displayText;
    private int state;
    private Bitmap bitmap;
    private Drawable reloadIcon;
    /**
     * Each width is the full centred block, so icon plus textGap plus label for the busy and
     * failed rows, and the label alone for pathErrorTextWidth.
     */
    private int downloadingTextWidth;
    private int uploadingTextWidth;
    private int uploadFailWidth;
    private int downloadFailWidth;
    private int pathErrorTextWidth;
    private int textHeight;
    /**
     * Hit box for the retry control in the same coordinates as bounds. draw rewrites it on each
     * failed-state frame, and isInReloadArea reads it.
     */
    private Rect reloadRect;
    private int imageWidth;
    private int imageHeight;

    /**
     * Used as both source and destination in drawBitmap, so the top-left imageWidth by imageHeight
     * pixels of the bitmap are drawn 1:1 rather than scaled.
     */
    private Rect imageRect;
    private int viewHeight;
    private int viewWidth;
    /**
     * Path of the compressed copy made by backupLocalFile or prepareLocalFile.
     */
    private String cachedPath;

    /**
     * Upload mode is chosen when the info is not marked downloaded; otherwise the span downloads
     * showImgurl.
     */
    public ImageSpan(ImgInsertInfo imageInfo) {
        this.imageInfo = imageInfo;
        init(!imageInfo.isDownloaded());
    }

    /**
     * Always upload mode, with a new info that holds only the local path and circle id.
     */
    public ImageSpan(String localPath, String circleid) {
        imageInfo = new ImgInsertInfo();
        imageInfo.mLocalPath = localPath;
        imageInfo.mCircleId = circleid;
        init(true);
    }

    /**
     * A missing info or an empty URL fails at once, without starting the spinner.
     */
    private void startDownload() {
        if (null == imageInfo || STR.isEmptyNull(imageInfo.showImgurl)) {
            onDownloadFailed();
            return;
        }
        progressDrawable.start();
        state = STATE_LOADING;
        // The response must carry this same key, case ignored, and a bitmap that is not recycled;
        // otherwise it counts as a download failure.
        String cacheKey = PluginRely.getDownloadFullIconPathHashCode(imageInfo.showImgurl);
        VolleyLoader.getInstance().get(imageInfo.showImgurl, cacheKey, new ImageListener() {
            @Override
            public void onErrorResponse(ErrorVolley arg0) {
                onDownloadFailed();
            }

            @Override
            public void onResponse(ImageContainer response, boolean arg1) {
                if (null != response.mBitmap && !response.mBitmap.isRecycled()
                        && response.mCacheKey.equalsIgnoreCase(cacheKey)) {
                    bitmap = response.mBitmap;
                    onLoadFinished();
                } else {
                    onDownloadFailed();
                }
            }
        });
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start,
                     @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {
        // The preview or background is painted first each time, and the state-specific overlay is
        // painted over it.
        if (STATE_LOADED == state) {
            drawPreview(canvas);
        } else if (STATE_LOADING == state || STATE_UPLOADING == state) {
            drawPreview(canvas);
            // Centres the block horizontally: a span 300 wide and a block 100 wide give left 100.
            // A block wider than the span starts at 0.
            int textWidth = STATE_UPLOADING == state ? uploadingTextWidth : downloadingTextWidth;
            int left = 0;
            if (getWidth() > textWidth)
                left = (getWidth() - textWidth) / 2;
            int top1 = (getHeight() - iconSize) / 2;
            canvas.save();
            canvas.translate(left, top1);
            progressDrawable.draw(canvas);
            // Moves past the icon by iconSize plus textGap, centres the text line on the icon,
            // then subtracts the negative ascent to land on the baseline.
            canvas.translate(iconSize + textGap, (iconSize - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(
                    STATE_UPLOADING == state ? uploadingText : downloadingText,
                    0, 0, textPaint
            );
            canvas.restore();
        } else if (STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state) {
            drawPreview(canvas);
            int textWidth = STATE_UPLOAD_FAILED == state ? uploadFailWidth : downloadFailWidth;
            int left = 0;
            if (getWidth() > textWidth)
                left = (getWidth() - textWidth) / 2;
            // The icon is placed by its intrinsic height, although its bounds were set to 20dp in
            // init.
            int top1 = (getHeight() - reloadIcon.getIntrinsicHeight()) / 2;
            canvas.save();
            canvas.translate(left, top1);
            // The rectangle spans the whole icon-plus-label width and grows by verticalPadding
            // above and below, which makes the touch target taller than the icon.
            reloadRect.left = bounds.left + left;
            reloadRect.top = bounds.top + top1 - verticalPadding;
            reloadRect.right = reloadRect.left + textWidth;
            reloadRect.bottom = reloadRect.top + reloadIcon.getIntrinsicHeight() + verticalPadding * 2;
            reloadIcon.draw(canvas);
            canvas.translate(textGap + reloadIcon.getIntrinsicWidth(),
                    (reloadIcon.getIntrinsicHeight() - textHeight) / 2 - textPaint.ascent());
            canvas.drawText(displayText, 0, 0, textPaint);
            canvas.restore();
        } else if (STATE_PATH_ERROR == state) {
            drawPreview(canvas);
            int left = 0;
            if (getWidth() > pathErrorTextWidth)
                left = (getWidth() - pathErrorTextWidth) / 2;
            // Vertical centring of the text line, turned into a baseline by subtracting the
            // ascent.
            float y1 = (getHeight() - textHeight) / 2 - textPaint.ascent();
            canvas.save();
            canvas.translate(left, y1);
            canvas.drawText(pathErrorText, 0, 0, textPaint);
            canvas.restore();
        }
    }

    /**
     * A path that is empty or does not exist sets STATE_PATH_ERROR and returns false.
     */
    private boolean prepareLocalFile() {
        if (STR.isEmptyNull(imageInfo.mLocalPath) || !FILE.isExist(imageInfo.mLocalPath)) {
            state = STATE_PATH_ERROR;
            return false;
        } else if (!STR.isEmptyNull(cachedPath) && cachedPath.equals(imageInfo.mLocalPath))
            return true;
        // The cache name is the hash of the path, so the same path always maps to the same cache
        // entry.
        cachedPath = UploadIconUtil.compressToCache(imageInfo.mLocalPath, String.valueOf(imageInfo.mLocalPath.hashCode()));
        return true;
    }

    private void prepareUpload() {
        if (!prepareLocalFile())
            return;

    }

    /**
     * Only the uploading, upload-failed and loaded states show the bitmap; every other case, or a
     * null or recycled bitmap, gets the plain background box.
     */
    private void drawPreview(Canvas canvas) {
        if (STATE_UPLOADING == state
                || STATE_UPLOAD_FAILED == state
                || STATE_LOADED == state
        ) {
            if (null != bitmap && !bitmap.isRecycled()) {
                // 0x26 is about 15% opacity, which dims the picture while an upload is pending or
                // has failed.
                bitmapPaint.setAlpha(STATE_LOADED == state ? 0xff : 0x26);
                // The box can exceed the image because of the 100dp minimum. For example,
                // viewWidth 300 and imageWidth 200 give a 50 shift after halving, on top of the
                // filled background.
                int left = viewWidth - imageWidth;
                int top = viewHeight - imageHeight;
                if (left != 0 || top != 0) {
                    canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
                    canvas.save();
                    canvas.translate(left / 2, top / 2);
                    canvas.drawBitmap(bitmap, imageRect, imageRect, bitmapPaint);
                    canvas.restore();
                } else {
                    canvas.drawBitmap(bitmap, imageRect, imageRect, bitmapPaint);
                }
                return;
            }
        }
        canvas.drawRect(0, 0, getWidth(), getHeight(), backgroundPaint);
    }

    private void onLoadFinished() {
        progressDrawable.stop();
        state = STATE_LOADED;
        if (null != listener)
            listener.onSpanUpdated(this);
    }

    /**
     * Deletes cachedPath when it is empty or differs from mLocalPath, so a copy that
     * backupLocalFile made the new mLocalPath is kept.
     */
    private void onUploadFailed() {
        progressDrawable.stop();
        state = STATE_UPLOAD_FAILED;
        // 备份的文件；
        if (STR.isEmptyNull(cachedPath) || !cachedPath.equals(imageInfo.mLocalPath)) {
            FILE.delete(cachedPath);
        }
        if (null != listener)
            listener.onSpanUpdated(this);
    }

    private void onDownloadFailed() {
        progressDrawable.stop();
        state = STATE_DOWNLOAD_FAILED;
        if (null != listener)
            listener.onSpanUpdated(this);
    }

    @Override
    public int getSpanType() {
        return TYPE_IMAGE;
    }

    @Override
    public int getSpanKind() {
        return TYPE_IMAGE;
    }

    /**
     * Claims the touch when the reload area is hit, even if the base type declines, so the later
     * click reaches this span.
     */
    @Override
    public boolean onTouchDown(int x, int y) {
        boolean ret = super.onTouchDown(x, y);
        if (!ret)
            ret = isInReloadArea(x, y);
        return ret;
    }

    /**
     * A click inside the reload area retries the failed step: a new check of the local file after
     * an upload failure, or a new fetch after a download failure.
     */
    @Override
    public boolean onClick(int x, int y) {
        boolean ret = super.onClick(x, y);
        if (!ret && isInReloadArea(x, y)) {
            ret = true;
            if (STATE_UPLOAD_FAILED == state)
                prepareUpload();
            else if (STATE_DOWNLOAD_FAILED == state)
                startDownload();
        }
        return ret;
    }

    /**
     * The comparisons are strict, so points exactly on the rectangle's edge miss, and any other
     * state always misses.
     */
    private boolean isInReloadArea(int x, int y) {
        if ((STATE_UPLOAD_FAILED == state || STATE_DOWNLOAD_FAILED == state)
                && x > reloadRect.left && x < reloadRect.right
                && y > reloadRect.top && y < reloadRect.bottom) {
            return true;
        }
        return false;
    }

    /**
     * Runs only in upload mode, and only for the file at the camera image path. The copy is named
     * from a hash of the path plus the current time, so each backup gets a fresh name.
     */
    private void backupLocalFile(boolean isUpload) {
        if (!isUpload) return;
        if (!STR.isEmptyNull(imageInfo.mLocalPath) && UploadIconUtil.sCameraImagePath.equals(imageInfo.mLocalPath)) {
            if (FILE.isExist(imageInfo.mLocalPath)) {
                String str = imageInfo.mLocalPath + System.currentTimeMillis();
                cachedPath = UploadIconUtil.compressToCache(imageInfo.mLocalPath, String.valueOf(str.hashCode()));
                // The original is deleted and the info repointed only once the copy exists;
                // otherwise cachedPath is cleared and the original is kept.
                if (FILE.isExist(cachedPath)) {
                    FILE.deleteFileSafe(imageInfo.mLocalPath);
                    imageInfo.mLocalPath = cachedPath;
                } else {
                    cachedPath = "";
                }
            }
        }
    }

    /**
     * Example with max 1000 and maxHeight 1777. A 500 by 3000 image is first stretched to 1000 by
     * 6000, then height-capped to 1000/(6000/1777) = 296 wide by 1777 tall. The final width check
     * then leaves it unchanged.
     */
    private void calculateSize(boolean isUpload) {
        int nImageLimitSize = Util.dipToPixel2(134);
        viewWidth = viewHeight = Util.dipToPixel2(100);
        // Without a container width, the span keeps the 100dp square and leaves the image size and
        // imageRect unset.
        if (containerWidth <= 0) return;
        if (isUpload && !STR.isEmptyNull(imageInfo.mLocalPath) && FILE.isExist(imageInfo.mLocalPath)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Reads the file's pixel size into opts and stores it back into the info, so later
            // uses of the info keep these dimensions.
            BitmapFactory.decodeFile(imageInfo.mLocalPath, opts);
            imageWidth = opts.outWidth;
            imageHeight = opts.outHeight;
            imageInfo.width = imageWidth;
            imageInfo.height = imageHeight;
        } else if (!isUpload) {
            if (null != imageInfo) {
                imageWidth = imageInfo.width;
                imageHeight = imageInfo.height;
            }
        }
        int max = containerWidth - horizontalPadding * 2;
        // The height cap is a 9:16 portrait ratio of the usable width.
        int maxHeight = 16 * max / 9;
        // Images wider than 134dp but narrower than the usable width are stretched up to it with
        // their aspect kept; narrower ones stay at their natural size.
        if (imageWidth > nImageLimitSize && imageWidth < max) {
            int oldWidth = imageWidth;
            imageWidth = max;
            imageHeight = (int) (imageHeight / ((0f + oldWidth) / max));
        }
        if (imageHeight > maxHeight) {
            int oldHeight = imageHeight;
            imageHeight = maxHeight;
            imageWidth = (int) (imageWidth / ((0f + oldHeight) / maxHeight));
        }
        if (imageWidth > max) {
            int oldWidth = imageWidth;
            imageWidth = max;
            imageHeight = (int) (imageHeight / ((0f + oldWidth) / max));
        }
        // The box is at least 100dp square and grows to fit the scaled image.
        if (viewWidth < imageWidth)
            viewWidth = imageWidth;
        if (viewHeight < imageHeight)
            viewHeight = imageHeight;
        imageRect = new Rect(0, 0, imageWidth, imageHeight);
    }

    /**
     * Order matters. backupLocalFile runs first so later steps see the copied path, and
     * calculateSize runs before the label widths because getWidth returns the viewWidth it sets.
     */
    private void init(boolean isUpload) {
        backupLocalFile(isUpload);
        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        bitmapPaint = new Paint();
        textPaint = new Paint();
        textPaint.setTextSize(Util.dipToPixel2(13));
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.color_A6222222));
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // The line height spans from the font's top to its bottom, and draw uses it to centre
        // every label.
        textHeight = (int) (fontMetrics.bottom - fontMetrics.top);
        // Only the current mode's labels are loaded; the other mode's strings stay null and are
        // never drawn.
        if (isUpload) {
            uploadingText = APP.getString(R.string.editor_zyimgspan_uploading);
            uploadFailText = APP.getString(R.string.editor_zyimgspan_uploadfail);
            pathErrorText = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            downloadingText = APP.getString(R.string.editor_zyimgspan_downloading);
            downloadFailText = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }
        loadFailText = APP.getString(R.string.editor_zyimgspan_loadfailsimple);
        initProgress();

        reloadIcon = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        int size = Util.dipToPixel2(20);
        reloadIcon.setBounds(0, 0, size, size);

        calculateSize(isUpload);

        if (isUpload) {
            uploadingTextWidth = iconSize + textGap + (int) textPaint.measureText(uploadingText);
            // Falls back to the shorter loadFailText when the full failure label would be wider
            // than the box.
            displayText = uploadFailText;
            uploadFailWidth = reloadIcon.getIntrinsicWidth() + textGap + (int) textPaint.measureText(displayText);
            if (uploadFailWidth > getWidth()) {
                displayText = loadFailText;
                uploadFailWidth = reloadIcon.getIntrinsicWidth() + textGap + (int) textPaint.measureText(displayText);
            }
            pathErrorTextWidth = (int) textPaint.measureText(pathErrorText);
        } else {
            downloadingTextWidth = iconSize + textGap + (int) textPaint.measureText(downloadingText);
            displayText = downloadFailText;
            downloadFailWidth = reloadIcon.getIntrinsicWidth() + textGap + (int) textPaint.measureText(displayText);
            if (downloadFailWidth > getWidth()) {
                displayText = loadFailText;
                downloadFailWidth = reloadIcon.getIntrinsicWidth() + textGap + (int) textPaint.measureText(displayText);
            }
        }
        // Runs after viewWidth and viewHeight are final.
        measureLayout();

        reloadRect = new Rect();
        // reloadRect is created before the first load step, since a failure there leads to a draw
        // that writes into it.
        if (isUpload) {
            prepareUpload();
        } else {
            startDownload();
        }
    }

    public ImgInsertInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public int getHeight() {
        return viewHeight;
    }

    @Override
    public int getWidth() {
        return viewWidth;
    }

    /**
     * Only an upload in progress is cancelled and its spinner stopped; other states leave
     * everything as it is.
     */
    public void delete() {
        if (STATE_UPLOADING == state) {
            if (null != loader)
                loader.cancel();
            if (null != progressDrawable)
                progressDrawable.stop();
        }
    }

    /**
     * The spinner is 16dp. With a 2dp stroke its ring radius is (16 - 4) / 2, about 6dp, and it is
     * drawn at the origin of the translated canvas.
     */
    private void initProgress() {
        progressDrawable = new MaterialProgressDrawable(APP.getAppContext());
        progressDrawable.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        progressDrawable.setColorSchemeColors(ThemeColorUtil.getSchemeColors());
        int stokeWidth = Util.dipToPixel2(2);
        progressDrawable.setSizeParameters(iconSize, iconSize, (iconSize - stokeWidth * 2) / 2, stokeWidth, 0, 0);
        progressDrawable.setAlpha(255);
        progressDrawable.setBounds(0, 0, iconSize, iconSize);
        // Each animation invalidation is forwarded to the listener so the host redraws the span;
        // scheduling calls are ignored.
        drawableCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable arg0) {
                if (null != listener)
                    listener.onSpanUpdated(ImageSpan.this);
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
            }
        };
        progressDrawable.setCallback(drawableCallback);
    }
}
