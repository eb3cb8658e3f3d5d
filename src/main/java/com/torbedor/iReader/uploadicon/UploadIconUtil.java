/*
 * Supports the avatar picker and upload: it reads gallery images from MediaStore into Album
 * entries filtered by isValidImage, makes thumbnails, compresses a chosen photo into the cache
 * directory and starts the upload. An upload request arrives as JSON in handleUploadRequest, which
 * stores its URL, callback and flags in static fields and routes the request to the screen that
 * shows the upload UI. startUploadToCurrentUrl later reads sUploadUrl, and startUpload reports
 * failure or completion to the activity's handler. getAlbumThumbnail can use cached system
 * thumbnails only after loadThumbnailMap has filled sThumbnailPaths, and thumbnails take whatever
 * size adjustThumbSizeForScreen has set by then.
 */
package com.torbedor.iReader.uploadicon;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.dj.cihuai.R;
import com.torbedor.iReader.Slide.SlideManager;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.core.download.MultipartUploader;
import com.torbedor.iReader.core.download.UploadEventListener;
import com.torbedor.iReader.online.ui.ActivityOnlineBase;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.LoginFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.AbsDownloadWebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 头像工具类
 */
public class UploadIconUtil {

    public static final String FILE_PATH_KEY = "filePath";

    /**
     * Written by AlbumClickListener with the tapped album's mPosition.
     */
    public static int sSelectedPosition;
    public static final int REQUEST_CODE_GALLERY = 0xba, REQUEST_CODE_CAMERA = 0xbb, REQUEST_CODE_CROP = 0xbc;
    /**
     * Thumbnail box in pixels, 160x120 by default; adjustThumbSizeForScreen may raise it, and
     * nothing here lowers it again.
     */
    private static int sThumbWidth = 160;
    private static int sThumbHeight = 120;
    /**
     * The cache file that createCameraIntent tells the camera to write to; getCameraImageUri
     * parses the same string.
     */
    public static String sCameraImagePath = PATH.getCacheDir() + "user_carame.jpg";
    public static String sUploadUrl = "";
    public static String sUploadCallback = "";
    //是否进行分片上传
    public static boolean sSliceUpload = true;
    public static String sPendingPath = "";
    public static boolean sFromFilePath = false;
    public static boolean sUploadFlag = false;
    /** 上传结果回调页面时带的参数，如 ("结果") */
    public static String jsParams = "";
    //相册中不合法的文件夹
    private static String sExcludedBucket = "cache";
    //图片最小字节数
    private static int sMinImageSize = 5120;
    /**
     * Maps a MediaStore image id, as a string, to the path of its system thumbnail;
     * loadThumbnailMap only adds or overwrites entries, and getAlbumThumbnail looks them up by
     * Album.mId.
     */
    private static HashMap<String, String> sThumbnailPaths = new HashMap<>();

    public UploadIconUtil() {
    }

    /**
     * Every call writes to the same cache file, so the previous compressed photo is overwritten.
     */
    public static String compressPhoto(String path) {
        return compressToCache(path, "icon_photo_cache.jpg");
    }

    /**
     * Adds 1 before truncating, so 10dp at density 2.0 gives 21 and at density 1.5 gives 16.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = APP.getAppContext().getResources().getDisplayMetrics();
        int px = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics) + 1);
        return px;
    }

    /**
     * 获取相册列表
     * @return
     */
    public static ArrayList<Album> getAlbums(Context context) {
        // BUCKET_ID appears twice because Media and ImageColumns name the same column;
        // isValidImage needs SIZE.
        String[] projection = {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.BUCKET_ID,
                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media.SIZE};
        Cursor cursor = null;
        try {
            // Rows come newest first by DATE_TAKEN; any exception from the query is swallowed and
            // leaves cursor null, which yields an empty list.
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                    null, null, MediaStore.Images.Media.DATE_TAKEN + " DESC");
        } catch (Exception e) {
        }
        ArrayList<Album> albums = new ArrayList<>();
        if (cursor == null) {
            return albums;
        }
        try {
            final String workDir = PATH.getWorkDir();
            final String hideDir = SDCARD.getStorageDir() + ".";
            while (cursor.moveToNext()) {
                if (isValidImage(cursor, workDir, hideDir)) {
                    String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
                    Album album = new Album(id, bucketId, bucketName, uri, 0);
                    updateAlbumUri(album);
                    // contains and indexOf rely on Album.equals, so a row equal to an earlier
                    // entry only raises that entry's mNum; since rows come newest first, each kept
                    // entry is built from the most recent image of its group.
                    if (!albums.contains(album)) {
                        albums.add(album);
                    } else {
                        albums.get(albums.indexOf(album)).mNum++;
                    }
                }
            }
        } finally {
            // Runs even if a column read throws, so the cursor is released on every path.
            Util.close(cursor);
        }
        return albums;
    }

    //创建缩略图功能模块
    @SuppressLint("NewApi")
    public static Bitmap createThumbnail(Uri uri) {
        // Decodes the full image from the URI's path, so it suits file paths rather than content
        // URIs; an undecodable file gives null, and then the thumbnail is null as well.
        Bitmap bit = BitmapFactory.decodeFile(uri.getPath());
        Bitmap bm = null;
        bm = ThumbnailUtils.extractThumbnail(bit, sThumbWidth,
                sThumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        if (bit != null && !bit.isRecycled()) {
            bit.recycle();
        }
        return bm;
    }

    //创建相机拍摄缩略图功能
    public static Bitmap createThumbnailFromUri(Context context, Uri uri) {
        // Returns null for missing arguments or when the URI cannot be opened.
        if (context == null || uri == null) {
            return null;
        }
        try {
            // Opening through the content resolver lets this read content URIs as well as files.
            ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "r");
            Bitmap b1 = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
            pfd.close();
            Bitmap bm = null;
            bm = ThumbnailUtils.extractThumbnail(b1, sThumbWidth,
                    sThumbHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return bm;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 如果相册Id在sThumbnailPaths中有对应则命名为hasThum，并反回该相册Id对应的缩略图path，否则为no_thum，并使用适配方式生成相册缩略图
     *
     * @param album
     * @param context
     * @return
     */
    public static Bitmap getAlbumThumbnail(Album album, Context context) {
        Bitmap bm = null;
        // A system thumbnail recorded by loadThumbnailMap for this id is decoded directly;
        // otherwise the full image is decoded and scaled, and hasThum tells the caller which path
        // was taken.
        if (sThumbnailPaths == null || sThumbnailPaths.get(album.mId) == null) {
            album.hasThum = false;
            bm = UploadIconUtil.loadAlbumThumbnail(album);
        } else {
            album.hasThum = true;
            bm = BitmapFactory.decodeFile(sThumbnailPaths.get(album.mId));
        }
        return bm;
    }

    public static String getCachedThumbPath(Album album) {
        // Null when loadThumbnailMap recorded no thumbnail for this id.
        return sThumbnailPaths.get(album.mId);
    }

    /**
     * 生成缩略图
     *
     * @param album
     * @return
     */
    public static Bitmap loadAlbumThumbnail(Album album) {
        return UploadIconUtil.createThumbnail(album.getCoverUri());
    }

    /**
     * Registers an existing JPEG file with MediaStore by its DATA path, using the current
     * activity's content resolver.
     */
    public static void insertImageToGallery(String filepath) {
        String description = "save image ---";
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DATA, filepath);
        values.put(MediaStore.Images.ImageColumns.DESCRIPTION, description);
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        APP.getCurrActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // 保存文件到指定路径
    public static void saveBitmap(Bitmap bitmap, String path) {
        File file = new File(path);
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (Exception e) {
            // A null bitmap or any I/O error is only printed, so the caller gets no failure
            // signal, and an empty file may be left at path.
            e.printStackTrace();// 在catch中打印异常消息
        }
    }

    //判断图片是否合法
    public static boolean isValidImage(Cursor cursor, String workDir, String hideDir) {
        // The cursor's projection must include SIZE, BUCKET_DISPLAY_NAME and DATA, and both
        // callers request all three.
        int size = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.SIZE));
        String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
        String uri = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
        // Keeps a row only when its path is non-empty, its size is at least 5120 bytes or unknown
        // (0 or less), its path lies outside workDir and the hideDir prefix, and its bucket is not
        // named cache; for example, a 3000-byte image is dropped while one reporting size 0 is
        // kept.
        return !TextUtils.isEmpty(uri) && (size >= sMinImageSize || size <= 0) && !uri.startsWith(workDir)
                && !uri.startsWith(hideDir) && !sExcludedBucket.equals(bucketName);
    }

    /**
     * 获取手机剩余内存(M)
     *
     * @param context
     * @return
     */
    public static int getAvailableMemoryMb(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(outInfo);
        // availMem is in bytes and is truncated to whole megabytes, so 1,610,612,736 bytes gives
        // 1536.
        return (int) (outInfo.availMem / 1024 / 1024);
    }

    /**
     * 获取指定相册中的图片列表
     *
     * @param imgPath
     * @param context
     * @return
     */
    public static ArrayList<Album> getAlbumImages(int imgPath, Context context) {
        ArrayList<Album> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        // imgPath is matched against BUCKET_ID; since it is an int, it is concatenated straight
        // into the selection.
        String selection = MediaStore.Images.ImageColumns.BUCKET_ID + " = " + imgPath;
        String projection[] = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.TITLE, MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.MIME_TYPE};
        // Ordered by DATE_ADDED, newest first; unlike in getAlbums, a failing query is not caught
        // here.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (null != cursor) {
            final String workDir = PATH.getWorkDir();
            final String hideDir = SDCARD.getStorageDir() + ".";
            while (cursor.moveToNext()) {
                if (isValidImage(cursor, workDir, hideDir)) {
                    String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.TITLE));
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME));
                    String mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
                    // Type 1 marks a single image, which AlbumClickListener forwards as message
                    // 8102 instead of opening it as an album.
                    Album album = new Album(id + "", path, bucketName, name, 1, 0, 0, mimeType);
                    updateAlbumUri(album);
                    list.add(album);
                }
            }
            cursor.close();
        }
        return list;
    }

    /** 图片地址（文件路径或 file:// 地址）对应的本地路径 */
    public static String getImagePath(String uri) {
        return Uri.parse(uri).getPath();
    }

    public static Uri getCameraImageUri() {
        // The path has no scheme, so getPath on this Uri returns the path unchanged.
        return Uri.parse(sCameraImagePath);
    }

    //压缩图片
    public static String compressToCache(String path, String cacheName) {
        // 数值越高，图片像素越低
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass decodes only the bounds into outWidth and outHeight.
        options.inJustDecodeBounds = true;//只解析图片边沿，获取宽高
        BitmapFactory.decodeFile(path, options);
        // Picks a sample size near the square root of the pixel count divided by 262144, which
        // aims at about a quarter megapixel. For example, 4000x3000 gives 48,000,000 / 1,048,576 =
        // 45, whose square root 6.7 truncates to 6, while 500x500 gives 0, which the decoder
        // treats as no downsampling. The long cast keeps the product from overflowing int.
        options.inSampleSize = (int) Math.sqrt((long) options.outWidth * options.outHeight * 4L / (1024 * 1024));
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        String cachePath = PATH.getCacheDir() + cacheName;
        saveBitmap(bitmap, cachePath);
        // The cache path is returned even when decoding or saving failed.
        return cachePath;
    }

    //上传图片请求处理
    public static void handleUploadRequest(final Activity activity, AbsDownloadWebView webView, JSONObject jo) {
        // Missing keys give an empty URL and callback, slice upload on, position 0 and the
        // file-path flag off.
        final String uploadUrl = jo.optString("uploadUrl");
        final String uploadCallback = jo.optString("uploadCallback");
        final boolean sliceUpload = jo.optBoolean("isSlice", true);
        final int pos = jo.optInt("pos", 0);
        final boolean filePath = jo.optBoolean(FILE_PATH_KEY, false);

        // Stored before routing, so the upload screen and startUploadToCurrentUrl read this
        // request's values later.
        sUploadUrl = uploadUrl;
        sUploadCallback = uploadCallback;
        sSliceUpload = sliceUpload;
        sFromFilePath = filePath;
        if (activity instanceof ActivityUploadIcon) {
            // already in upload page
        } else if (activity instanceof ActivityOnlineBase) {
            ((ActivityOnlineBase) activity).openUploadIcon(uploadUrl, pos);
        } else if (null != webView && webView instanceof CustomWebView) {
            ((CustomWebView) webView).getFragment().onUploadIcon(uploadUrl, pos);
        } else {
            // Reached by any activity not matched above, which is cast to ActivityBase.
            final CoverFragmentManager fragmentManager = ((ActivityBase) activity).getCoverFragmentManager();
            // The fragment lookup happens when the application handler runs this task, not at this
            // point.
            IreaderApplication.getInstance().getHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (fragmentManager != null) {
                        int index = 0;
                        // When the fragment at last index 0 is a LoginFragment, the fragment at
                        // last index 1 receives the message instead.
                        if (fragmentManager.getFragmentByLastIndex(0) instanceof LoginFragment)
                            index = 1;
                        if (fragmentManager.getFragmentByLastIndex(index) != null && fragmentManager.getFragmentByLastIndex(index).getHandler() != null) {
                            Message msg = Message.obtain();
                            Bundle bundle = new Bundle();
                            bundle.putString("uploadUrl", uploadUrl);
                            bundle.putInt("position", pos);
                            // The target fragment's handler receives code 910028 with the URL and
                            // position in a Bundle.
                            msg.what = 910028;
                            msg.setData(bundle);
                            fragmentManager.getFragmentByLastIndex(index).getHandler().sendMessage(msg);
                        }
                    }
                }
            });
        }
    }

    public static MultipartUploader startUpload(final ActivityBase activity, String url, String path, boolean slice) {
        final String uploadUrl = url;
        // The global dialog stays up until the uploader reports event 0 or 5; other event types
        // leave it shown.
        APP.showProgressDialog(APP.getString(R.string.upload_icon_msg_wait));
        MultipartUploader uploader = new MultipartUploader();
        uploader.setEventListener(new UploadEventListener() {
            @Override
            public void onUploadEvent(int type, Object obj) {
                switch (type) {
                    case 0:
                        // 上传失败
                        APP.hideProgressDialog();
                        // Failure reaches the activity as the empty message 8101.
                        activity.getHandler().sendEmptyMessage(8101);
                        break;
                    case 5:
                        // 上传完成
                        APP.hideProgressDialog();
                        // Completion sends message 8100 carrying the event object's text, then
                        // asks SlideManager to refresh.
                        Message msg = new Message();
                        msg.what = 8100;
                        msg.obj = obj.toString();
                        activity.getHandler().sendMessage(msg);
                        SlideManager.getInstance().refreshAfterUpload(true);
                        break;
                    default:
                        break;
                }
            }
        });
        uploader.init(path, uploadUrl, "upfile", slice);
        uploader.upload();
        return uploader;
    }

    /**
     * 设置缩略图长宽
     * 不同的屏幕尺寸显示不同的大小
     */
    public static void adjustThumbSizeForScreen() {
        DeviceInfor.ScreenType screenType = DeviceInfor.mScreenType;
        // Pixel count of the display, which is compared with 1,024,000 for phones.
        int t = DeviceInfor.DisplayHeight() * DeviceInfor.DisplayWidth();
        if (screenType == DeviceInfor.ScreenType.PAD) {
            sThumbWidth = 240;
            sThumbHeight = 180;
        } else if (screenType == DeviceInfor.ScreenType.PHONE && t >= 1024000) {
            // Phones get 200x150 only at 1,024,000 pixels or more: 1080x1920 (2,073,600)
            // qualifies, while 720x1280 (921,600) keeps 160x120; pads get 240x180 whatever their
            // resolution.
            sThumbWidth = 200;
            sThumbHeight = 150;
        }
    }

    /**
     * Fills sThumbnailPaths from the system thumbnail table so getAlbumThumbnail can skip decoding
     * full images; a query exception reaches the caller after any open cursor is closed.
     */
    public static void loadThumbnailMap(Context context) {
        Cursor thumbCursor = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            thumbCursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (thumbCursor != null && thumbCursor.getCount() > 0) {
                thumbCursor.moveToFirst();
                for (int i = 0 ; i < thumbCursor.getCount(); i++) {
                    String imageId = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID));
                    String thumbnailPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA));
                    // IMAGE_ID is read as a string to match the Album.mId keys; a later row for
                    // the same image overwrites the earlier path.
                    sThumbnailPaths.put(imageId, thumbnailPath);
                    thumbCursor.moveToNext();
                }
            }
        } finally {
            if(thumbCursor != null) {
                thumbCursor.close();
            }
        }
    }

    private static void updateAlbumUri(Album album) {
        if (Util.isGreaterAndroidP()) {
            // Gives the album a content URI built from its id, so id 42 becomes the images content
            // URI followed by /42.
            album.setThumbUri(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + File.separator + album.mId));
        }
    }

    //分片上传接口
    public static MultipartUploader startUploadToCurrentUrl(ActivityBase activity, String path,
                                                            boolean silceUpload) {
        // Uses whatever sUploadUrl the last handleUploadRequest or setUploadUrl stored, or the
        // empty string if neither ran.
        return startUpload(activity, sUploadUrl, path, silceUpload);
    }

    //设置分片上传链接
    public static void setUploadUrl(Activity activity, String url) {
        sUploadUrl = url;
        // Only an ActivityOnlineBase is told about the new URL; for any other activity, only the
        // static field changes.
        if (activity instanceof ActivityUploadIcon) {
            // already in upload page
        } else if (activity instanceof ActivityOnlineBase) {
            ((ActivityOnlineBase) activity).updateUploadUrl(url);
        } else if (activity instanceof ActivityBookShelf) {
        }
    }

    //创建相机意图
    public static Intent createCameraIntent() {
        File file = new File(sCameraImagePath);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write its full-size photo to sCameraImagePath instead of
        // returning only a small bitmap.
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Util.getFileUrl(APP.getAppContext(), file));
        return cameraIntent;
    }
}
