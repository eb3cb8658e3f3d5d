/*
 * Lets the user crop and upload a profile or background picture. The image arrives in the
 * launching intent as a Uri or an Album, or later from the camera, and is decoded with a sample
 * size chosen from its EXIF size, then rotated by its EXIF orientation. In slice mode the visible
 * region under the border view is cut out, scaled to a square, and compressed into two cache files
 * until each is under a size limit, and the first file is uploaded; otherwise the original path is
 * uploaded as is. Upload outcomes arrive as handler messages 8100 and 8101, which set the activity
 * result, store the head picture and close the screen. The source and cropped bitmaps are shared
 * fields that are recycled when the screen finishes or is destroyed.
 */
package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.iReader.View.box.AliquotLinearLayout_EX;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.ActionItem;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.download.MultipartUploader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.view.listener.ItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class ActivityUploadIconEdit extends ActivityBase {
    public final static String EXTRA_UPLOAD_STATE = "upload_state";
    public static final String CROP_TYPE_BACKGROUND = "background";
    public static final int RESULT_ICON_CHANGED = 157;
    public static final int RESULT_ICON_UNCHANGED = 156;
    /**
     * Result handed back on the back key or on the gallery branch of the first menu item; it
     * starts at 0 and becomes RESULT_ICON_CHANGED once the confirm item is clicked.
     */
    public int resultCode = 0;
    private Bitmap sourceBitmap;
    // 图片展示控件
    private UploadIconImageView imageView;
    private Bitmap croppedBitmap;
    // 提交的图片路径
    private String albumPath;
    /**
     * Upper bound in bytes for a saved JPEG; the confirm handler sets it before saveBitmap runs,
     * 100000 for icons and 1 MiB for backgrounds.
     */
    private int maxBitmapBytes;
    private Rect cropRect;
    /**
     * Crop-frame center written by computeScale and then passed to the image view as its target
     * center.
     */
    private float centerX;
    private float centerY;
    private String uploadUrl;
    private String cropType;
    /**
     * Copy of the crop that is uploaded; deleted again when the upload fails.
     */
    private String cacheIconPath = PATH.getCacheDir() + "icon_cache.jpg";
    /**
     * Second copy of the crop, which saveUserHeadPic copies to the user's head-picture path after
     * a successful upload.
     */
    private String cacheIconPath2 = PATH.getCacheDir() + "icon_cache2.jpg";
    private AlbumBorderView borderView;
    private AliquotLinearLayout_EX enterMenu;
    private AliquotLinearLayout_EX exitMenu;
    private MultipartUploader uploader;
    /**
     * Decode sample size, overwritten by checkMemory on each decode.
     */
    private int sampleSize = 1;
    private final static int SMALL_SIZE_LIMIT = 100000;// 100k 用于控制保存图片大小
    public static final int ICON_SIZE = 300;
    public static final int DEFAULT_ICON_SIZE = 300;
    /**
     * Shared by both menus: item type 0 picks the picture again, and type 1 confirms the crop and
     * uploads it.
     */
    private ItemClickListener clickListener = new ItemClickListener() {

        @Override
        public void onItemClick(View view, ActionItem item) {
            switch (item.type) {
                case 0: {
                    // 跳转相册或者拍照
                    if (AlbumClickListener.sClickedPosition == 1) {
                        setResult(resultCode);
                        ActivityUploadIconEdit.this.finish();
                    } else {
                        PermissionUtils.checkCameraPermission(new Runnable() {
                            @Override
                            public void run() {
                                // 186: 拍照请求码
                                startActivityForResult(UploadIconUtil.createCameraIntent(), 186);
                            }
                        });
                    }
                }
                break;
                case 1: {
                    // 更换图片啦
                    Bitmap tempBitmap = imageView.captureBitmap();
                    if (null == tempBitmap) {
                        APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                        return;
                    }
                    if (UploadIconUtil.sSliceUpload) {
                        // 自定义切图展示
                        Rect rc = borderView.getCropRect();
                        // A negative origin or a negative size is rejected here; a zero size, or a
                        // rect reaching past tempBitmap's edges, is left to createBitmap, which
                        // throws IllegalArgumentException and lands in the catch below.
                        if (rc.top < 0) {
                            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            return;
                        } else if (rc.left < 0) {
                            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            return;
                        } else if (rc.right - rc.left < 0) {
                            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            return;
                        } else if (rc.bottom - rc.top < 0) {
                            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            return;
                        }
                        int width = rc.right - rc.left;
                        int height = rc.bottom - rc.top;
                        try {
                            Bitmap cropBitmap = Bitmap.createBitmap(tempBitmap, rc.left, rc.top, width, height, null,
                                    true);
                            maxBitmapBytes = SMALL_SIZE_LIMIT;

                            // Icons are scaled to 300x300; a background crop becomes a square the
                            // width of the display, e.g. 1080x1080, with a 1 MiB byte limit
                            // instead of 100000.
                            int width1 = ICON_SIZE, height1 = ICON_SIZE;

                            if (CROP_TYPE_BACKGROUND.equals(cropType)) {
                                width1 = PluginRely.getDisplayWidth();
                                height1 = width1;
                                maxBitmapBytes = 1024 * 1024;
                            }

                            croppedBitmap = Bitmap.createScaledBitmap(cropBitmap, width1, height1, true);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            // In multi-window mode a specific limit message is shown instead of
                            // the generic edit error.
                            if (APP.isInMultiWindowMode){
                                APP.showToast(APP.getString(R.string.tip_mulitwindow_mode_limit_m));
                            }else {
                                APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            }
                            return;
                        }
                        //save cache bitmap
                        saveBitmap(croppedBitmap, cacheIconPath, 100);
                        //save head bitmap
                        saveBitmap(croppedBitmap, cacheIconPath2, 100);

                        startUpload(cacheIconPath, true);
                    } else {
                        // Without slicing, the original picture path is uploaded uncompressed; an
                        // empty path skips the upload, but resultCode is still set below.
                        if (!TextUtils.isEmpty(albumPath)) {
                            startUpload(albumPath, false);
                        }
                    }

                    resultCode = RESULT_ICON_CHANGED;
                }
                break;
            }
        }
    };

    /**
     * 解析拍照/相册后的图片，并按rotation旋转
     */
    private Bitmap decodeAlbumBitmap(Album album) {
        File f = new File(album.mCoverUrl);
        String filePath = f.getPath();
        BitmapFactory.Options opts;

        // These steps must stay in this order: readExifOrientation fills the photo size that
        // checkMemory uses, and checkMemory sets sampleSize before it is copied into the decode
        // options. When the estimate exceeds available memory, a toast is shown and null is
        // returned.
        album = readExifOrientation(album);

        if (!checkMemory(this, album)) {
            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
            return null;
        }
        opts = new BitmapFactory.Options();
        opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        opts.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        int rotation = album.mOrientation;
        // readExifOrientation only produces 90, 180 or 270 besides 0, and 0 keeps the decoded
        // bitmap as is.
        if (rotation != 0) {
            return rotateBitmap(bitmap, rotation);
        } else {
            return bitmap;
        }
    }

    /**
     * Checks isRecycled first, so finish, onDestroy and the back key can each call this without
     * recycling a bitmap twice.
     */
    private void recycleBitmaps() {
        if (null != croppedBitmap && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
        if (null != sourceBitmap && !sourceBitmap.isRecycled()) {
            sourceBitmap.recycle();
        }
    }

    /**
     * Does nothing until a drawable is set. cropRect must be refreshed before computeScale, and
     * computeScale must run before setTargetCenter, because computeScale is what writes centerX
     * and centerY.
     */
    private void updateCropView() {
        if (imageView.getDrawable() != null) {
            cropRect = borderView.getCropRect();
            imageView.setBaseScale(computeScale());
            imageView.setFrameRect(borderView.getCropRect());
            imageView.setTargetCenter(centerX, centerY);
        }
    }

    /**
     * Scale that makes the image cover the frame along its shorter side: a landscape or square
     * image is matched to the frame height, a portrait one to the frame width. E.g. a 4000x3000
     * image in a 600x600 frame gives 600/3000 = 0.2, which shows it at 800x600, so the width
     * overflows the frame.
     */
    private float computeScale() {
        centerX = cropRect.exactCenterX();
        centerY = cropRect.exactCenterY();

        float frameMinSize = cropRect.height();
        float frameMaxSize = cropRect.width();
        float imageWidth = imageView.getDrawable().getIntrinsicWidth();
        float imageHeight = imageView.getDrawable().getIntrinsicHeight();
        if (imageWidth >= imageHeight) {
            return frameMinSize / imageHeight;
        } else {
            return frameMaxSize / imageWidth;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onCreate", true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.upload_icon_lcd);
        imageView = (UploadIconImageView) findViewById(R.id.iv_photo);

        Intent intent = getIntent();
        // The extra under Album.Object is either a Uri, whose string form becomes the path, or an
        // Album, whose cover URL becomes the path; any other type leaves no image, and
        // updateCropView below then does nothing.
        if (intent != null && intent.getExtras() != null) {
            Parcelable object = intent.getParcelableExtra(Album.Object);
            uploadUrl = intent.getStringExtra(Album.UPLOAD_URL);
            cropType = intent.getStringExtra(Album.CROP_TYPE);
            if (object instanceof Uri) {
                albumPath = object.toString();
                // The three-argument constructor stores the extension in mMimeType and the bare
                // file name in mNamePic.
                Album album = new Album(albumPath, FILE.getExt(albumPath), FILE.getNameNoPostfix(albumPath));
                sourceBitmap = decodeAlbumBitmap(album);
                imageView.setImageBitmap(sourceBitmap);
            } else if (object instanceof Album) {
                Album album = (Album) object;
                albumPath = album.mCoverUrl;
                if (album.getCoverUri() != null) {    //解析相册
                    sourceBitmap = decodeAlbumBitmap(album);
                    imageView.setImageBitmap(sourceBitmap);
                }
            }
        }

        borderView = (AlbumBorderView) findViewById(R.id.viewfinder_view);
        // Without slicing, the crop border is hidden and the layout gets the mask color, because
        // the picture is uploaded uncropped.
        if (!UploadIconUtil.sSliceUpload) {
            borderView.setVisibility(View.GONE);
            findViewById(R.id.fl_upload_edit_layout).setBackgroundResource(R.color.barcode_viewfinder_mask_color);
        }
        enterMenu = (AliquotLinearLayout_EX) findViewById(R.id.upload_icon_aliquot_enter);
        enterMenu.setMenu(IMenu.initIconEditEnter(), 0, false);
        enterMenu.setOnItemClickListener(clickListener);
        exitMenu = (AliquotLinearLayout_EX) findViewById(R.id.upload_icon_aliquot_exit);
        exitMenu.setMenu(IMenu.initIconEditReelect(), 0, false);
        exitMenu.setOnItemClickListener(clickListener);
        updateCropView();

        super.onCreate(savedInstanceState);

        // A progress dialog left open by AlbumClickListener is hidden once this screen has been
        // built.
        ProgressDialogHelper progressDialog = AlbumClickListener.sProgressDialog;
        if (progressDialog != null) {
            progressDialog.hide();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onCreate", false);
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public boolean handleMessage(Message message) {
        boolean result = false;
        switch (message.what) {
            case 8100: // 上传成功
                String json = (String) message.obj;
                APP.hideProgressDialog();
                // A non-zero code in the response shows the server's message; otherwise the
                // success toast appears only when no upload callback is set. In either case the
                // message counts as handled and the head picture is stored.
                String errMsg = parseUploadError(json);
                if (!TextUtils.isEmpty(errMsg)) {
                    APP.showToast(errMsg);
                } else if (TextUtils.isEmpty(UploadIconUtil.sUploadCallback)) {
                    // 默认上传场景, 成功会有toast提示
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                result = true;
                saveUserHeadPic();

                Intent data = new Intent();
                if (!TextUtils.isEmpty(json)) {
                    data.putExtra(EXTRA_UPLOAD_STATE, json);
                }

                // RESULT_OK carries the raw response JSON under EXTRA_UPLOAD_STATE when a response
                // was received.
                setResult(Activity.RESULT_OK, data);
                Handler handler = getHandler();
                if (handler != null) {
                    // Finishing is posted to the handler so it runs after this message has been
                    // processed; without a handler the screen finishes at once.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            exitActivity();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case 8101: // 上传失败
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                // Only the upload copy is removed here; cacheIconPath2 is kept.
                FILE.delete(cacheIconPath);
                result = true;
                break;
        }

        // Message codes other than 8100 and 8101 fall through to the base class.
        return result || super.handleMessage(message);
    }

    private void exitActivity() {
        finish();
    }

    public void startUpload(String path, boolean isSlice) {
        // An upload URL supplied by the caller takes precedence and is sent with the slice flag
        // false; otherwise the current URL is used with isSlice as given.
        if (!TextUtils.isEmpty(uploadUrl)) {

            uploader = UploadIconUtil.startUpload(this, uploadUrl, path, false);
        } else {
            uploader = UploadIconUtil.startUploadToCurrentUrl(this, path, isSlice);
        }

        // 取消上传
        setDialogListener(new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object tag) {
                uploader.cancel();
            }
        }, null);
    }

    /**
     * Overwrites path with a JPEG and recurses with quality lowered by 20 while the file is larger
     * than maxBitmapBytes, e.g. 100, then 80, then 60. Write errors are only printed, and the size
     * check still runs on whatever file exists.
     */
    public void saveBitmap(Bitmap bt, String path, int quality) {
        File f = new File(path);
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();

            FileOutputStream fOut = new FileOutputStream(f);

            bt.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (f.length() > maxBitmapBytes) {
            saveBitmap(bt, path, quality - 20);
        }
    }

    /**
     * Estimates the decoded ARGB_8888 size in whole MiB and compares it with available memory.
     * E.g. a 4000x3000 photo gives 48000000/1048576 = 45 MiB; icon mode then picks sampleSize 45/6
     * = 7, divided as integers before rounding, while background mode picks photo width over
     * display width, 4000/1080 = 3. A result of 0 acts as 1, since BitmapFactory treats sample
     * sizes below 1 as 1.
     */
    public boolean checkMemory(Context context, Album album) {
        int availablemem = UploadIconUtil.getAvailableMemoryMb(context);

        int pictureMemory = album.mPhotoWidth * album.mPhotoHeight * 4 / 1024 / 1024;

        if (CROP_TYPE_BACKGROUND.equals(cropType)) {
            int screenWidth = PluginRely.getDisplayWidth();
            sampleSize = album.mPhotoWidth / screenWidth;
        } else {
            sampleSize = Math.round(pictureMemory / 6);
        }
        return pictureMemory <= availablemem;
    }

    /**
     * 分析图片源位置信息
     */
    private Album readExifOrientation(Album album) {
        // A missing or unrecognised orientation tag, flips included, gives 0; an IOException
        // leaves the orientation and both sizes at 0, so checkMemory estimates 0 MiB and passes.
        int orientation = 0;
        int imageWidth = 0;
        int imageHeight = 0;
        try {
            ExifInterface exif = new ExifInterface(album.mCoverUrl);
            int orient = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            imageWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            imageHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            switch (orient) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The passed album is updated in place and then returned.
        album.mOrientation = orientation;
        album.mPhotoWidth = imageWidth;
        album.mPhotoHeight = imageHeight;
        return album;
    }

    private Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix matrix = new Matrix();
        try {
            // For 90 or 270 the result has its width and height swapped. Any Error, such as
            // running out of memory, returns the unrotated bitmap instead.
            matrix.setRotate(orientation);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        } catch (Error e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    /**
     * Returns the server message only for a non-zero code; an empty, malformed or code-less
     * response yields null, which handleMessage treats as success.
     */
    private String parseUploadError(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        try {
            JSONObject obj = new JSONObject(json);

            int resultCode = obj.optInt("code"); //0 代表上传成功
            if (resultCode != 0) {
                return obj.optString("msg");
            }
        } catch (Exception e) {
        }

        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 186: {
                //相机拍照结束
                String albumPath = UploadIconUtil.getCameraImageUri().toString();
                Album album = new Album(albumPath, FILE.getExt(albumPath), FILE.getNameNoPostfix(albumPath));
                sourceBitmap = decodeAlbumBitmap(album);
                imageView.setImageBitmap(sourceBitmap);
                updateCropView();
            }
            break;
        }
    }

    public void saveUserHeadPic() {
        // Copies the second cache file to the user's head-picture path and removes the temporary
        // copy; if the cropped bitmap is not recycled, it is put into the image cache under that
        // path.
        String path = PATH.getUsrHeadPicPath(Account.getInstance().getUserName());
        FILE.copy(cacheIconPath2, path);
        FILE.delete(cacheIconPath2);//删除临时头像
        FILE.delete(PATH.getUsrHeadPicPath(Account.getInstance().getUserName()));
        if (!BM.isRecycle(croppedBitmap)) {
            VolleyLoader.getInstance().addCache(path, croppedBitmap);
        }
    }

    @Override
    public void finish() {
        recycleBitmaps();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        recycleBitmaps();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back returns the current resultCode, so it reports RESULT_ICON_CHANGED only if the
            // confirm item was clicked.
            case KeyEvent.KEYCODE_BACK:
                recycleBitmaps();
                setResult(resultCode);
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onResume", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.uploadicon.ActivityUploadIconEdit", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(hasFocus);

    }
}
