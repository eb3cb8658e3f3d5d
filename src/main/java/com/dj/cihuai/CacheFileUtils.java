/*
 * Gathers helpers for the local-file pages: a size check for paths, a fixed list of folders to
 * scan, an importer that turns a FileIndexItem into a shelf BookItem through DBAdapter, callback
 * interfaces, and a BaseAdapter over FileItem rows. The adapter's list is replaced by setFileList,
 * updateFileList or prepareItems, and loadFileAttributes fills sizes in place. None of these
 * methods call notifyDataSetChanged.
 */
package com.dj.cihuai;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.local.fileindex.FileIndexItem;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地文件管理用到的工具：文件校验、删除、导入、默认扫描目录，以及文件列表的适配器和回调
 */
public class CacheFileUtils {

    /** 文件存在且非空 */
    public static boolean isFileValid(String path) {
        // Null and empty paths are rejected before a File is built; a directory or a zero-byte
        // file also gives false through the isFile and length checks.
        if (path == null || path.length() == 0) {
            return false;
        }
        File f = new File(path);
        return f.isFile() && f.length() > 0;
    }

    /** 删除本地文件、清理缓存目录 */
    public static class FileCleaner extends com.dj.cihuai.FileCleaner {
    }

    /** 默认扫描目录 */
    public static class DefaultPaths {
        /**
         * Resolved once, when DefaultPaths is first used; every entry in SCAN_PATHS is this root
         * plus a relative folder.
         */
        private static final String ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

        /**
         * The same five folders, in the same order, as com.dj.cihuai.DefaultPaths.path; the last
         * two lie inside other apps' Android/data directories.
         */
        public static final String[] SCAN_PATHS = new String[]{
                ROOT + "/" + Environment.DIRECTORY_DOWNLOADS,
                ROOT + "/" + Environment.DIRECTORY_DOCUMENTS,
                ROOT + "/Books",
                ROOT + "/Android/data/com.tencent.mobileqq/Tencent/QQfile_recv",
                ROOT + "/Android/data/com.tencent.mm/MicroMsg/Download",
        };
    }

    /** 把扫描到的本地文件导入书架 */
    public static class FileImporter {
        /** 本地导入的书籍来源 */
        private static final int BOOK_SRC_LOCAL = 4;

        /**
         * @param ignoreSelect 由调用方决定是否只导入选中的；这里不再看选中状态
         * @param isAutoImport 自动导入（扫描后直接入架）
         * @return 文件已在书架或导入成功
         */
        public boolean importFile(FileIndexItem file, boolean ignoreSelect, boolean isAutoImport) {
            // A null item, or a path that FILE.isExist rejects, ends the import as a failure
            // before the database is touched.
            if (file == null || !FILE.isExist(file.mFilePath)) {
                return false;
            }
            DBAdapter db = DBAdapter.getInstance();
            // A book already stored under the same path counts as success, so a second call for
            // that path does not insert again.
            if (db.queryBook(file.mFilePath) != null) {
                return true;
            }
            // Builds the shelf record: the type comes from the file path, the source is fixed to
            // BOOK_SRC_LOCAL, and the class is the shelf class currently chosen in the general
            // config.
            BookItem item = new BookItem(file.mFilePath);
            item.mType = FileItem.getInitBookType(file.mFilePath);
            item.mBookSrc = BOOK_SRC_LOCAL;
            item.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
            // insertBook's result becomes the record id, and only a positive id counts as a
            // successful import; ignoreSelect and isAutoImport are not read by this method.
            item.mID = db.insertBook(item);
            return item.mID > 0;
        }
    }

    /** 扫描中每找到一个文件回调一次 */
    public interface FileSearchListener {
        void onFileFound(FileItem fileItem, int count);
    }

    /** 选好了要扫描的目录 */
    public interface FileSelectCallback {
        void onFilesChosen(String[] paths);
    }

    /** 文件页的操作 */
    public interface FileActionCallback {
        void showPathPicker();
    }

    /** 文件列表适配器：目录/分类行显示标题，文件行显示文件名 */
    public static class FileAdapter extends BaseAdapter {
        protected final Context mContext;
        /**
         * Never null, because both setters replace a null argument with a new empty list.
         */
        protected ArrayList<FileItem> mFileList = new ArrayList<>();

        public FileAdapter(Context context) {
            mContext = context;
        }

        public ArrayList<FileItem> getFileList() {
            return mFileList;
        }

        public void setFileList(ArrayList<FileItem> list) {
            // Keeps the caller's list object itself, so later changes the caller makes to it show
            // up in the adapter; updateFileList copies instead.
            mFileList = list == null ? new ArrayList<FileItem>() : list;
        }

        public void updateFileList(List<FileItem> list) {
            mFileList = list == null ? new ArrayList<FileItem>() : new ArrayList<>(list);
        }

        public void addItem(FileItem item) {
            if (item != null) {
                mFileList.add(item);
            }
        }

        /** 读取各项的大小（文件为字节数，目录为子项数），按大小排序前调用 */
        public void loadFileAttributes() {
            // Stores each size in mFileSize: the byte length for a file, the number of direct
            // children for a directory, and 0 when listFiles returns null. Items with no File are
            // left unchanged.
            for (FileItem item : mFileList) {
                if (item == null || item.mFile == null) {
                    continue;
                }
                if (item.mFile.isDirectory()) {
                    File[] children = item.mFile.listFiles();
                    item.mFileSize = children == null ? 0 : children.length;
                } else {
                    item.mFileSize = item.mFile.length();
                }
            }
        }

        /** 整理列表：去掉文件已不存在的项 */
        public void prepareItems() {
            ArrayList<FileItem> kept = new ArrayList<>();
            for (FileItem item : mFileList) {
                // Null items are dropped. Title rows and rows without a File are kept, and a file
                // row stays only while its file exists. Example: [title, a.txt (deleted), b.txt]
                // becomes [title, b.txt].
                if (item != null && (item.mUIType == FileItem.UI_TYPE_TITLE || item.mFile == null || item.mFile.exists())) {
                    kept.add(item);
                }
            }
            mFileList = kept;
        }

        @Override
        public int getCount() {
            return mFileList.size();
        }

        @Override
        public FileItem getItem(int position) {
            return mFileList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids shift whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView only when it is a TextView; otherwise inflates the platform's
            // one-line list item, whose root is a TextView.
            TextView view = convertView instanceof TextView ? (TextView) convertView
                    : (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            FileItem item = getItem(position);
            // A title row shows mTitle when it is set; every other row, and a title row whose
            // mTitle is null, shows mFileName.
            view.setText(item.mUIType == FileItem.UI_TYPE_TITLE && item.mTitle != null ? item.mTitle : item.mFileName);
            return view;
        }
    }
}
