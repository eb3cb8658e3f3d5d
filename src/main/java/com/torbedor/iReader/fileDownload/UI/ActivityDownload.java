/*
 * Shows the user's non-automatic file downloads in an expandable list split into a downloading
 * group and a downloaded group, and lets the user pause, resume, install, open, cancel or delete
 * each one. At creation, loadDownloadList fills a DownloadListAdapter from FileDownloadManager and
 * places each task in a group by its download status. Later, updateTask moves a task between
 * groups when its status changes. Each visible row keeps a DownloadItemHolder in its view tag, so
 * refreshTask and refreshItemViews can redraw progress in place without rebuilding the list.
 * refreshGroups must follow any change that can empty or fill a group, because it expands the
 * groups, switches the empty-state view and notifies the adapter.
 */
package com.torbedor.iReader.fileDownload.UI;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadInfor;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ActivityDownload extends ActivityPluginBase {
    /**
     * Created in onCreate and filled before the first refreshGroups call; every group change goes
     * through it.
     */
    private DownloadListAdapter adapter;

    private ExpandableListView listView;

    @Override
    protected String getActScreenName() {
        return APP.getString(R.string.market_manage);
    }

    @Override
    protected String getActTitle() {
        return APP.getString(R.string.market_manage);
    }

    @Override
    protected void cancelDownload(FileDownloadInfor task) {
        if (task == null) {
            return;
        }
        final int state = task.mDownload_INFO.downloadStatus;
        if (state == 0 || state == 1 || state == 2 || state == 3) {
            FileDownloadManager.getInstance().cancel(task.getFilePath(), true);
            adapter.removeInfor(task);
            ArrayMap<String,String> map = new ArrayMap<>();
            map.put("app_name",task.mShowName);
            map.put("pos","下载管理/游戏中心");
            BEvent.event("cancel_down",map);
            refreshGroups();
        }
    }

    @Override
    protected void deleteTask(FileDownloadInfor task) {
        if (task == null) {
            return;
        }
        if (task.mType == 6) {
            FileDownloadManager.getInstance().cancel(task.getFilePath(), true);
            FILE.delete(task.getFilePath());
            adapter.removeInfor(task);
            refreshGroups();
            ArrayMap<String,String> map = new ArrayMap<>();
            map.put("app_name",task.mShowName);
            map.put("pos","下载管理/游戏中心");
            BEvent.event("delete_file",map);
        }
    }

    @Override
    public void refreshTask(FileDownloadInfor task) {
        int count = listView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = listView.getChildAt(i);
            Object obj = child.getTag();
            if (obj != null) {
                // Group header views carry no tag, so only child rows reach this cast.
                DownloadItemHolder holder = (DownloadItemHolder) obj;
                if(task != null && task.mDownload_INFO.filePathName.equals(holder.infor.mDownload_INFO.filePathName))
                {
                	holder.updateStatus();
                	return;
                }
            }
        }

    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        super.finish();
    }

    /**
     * Caches the views of one list row and the task bound to it. One holder stays with a row view
     * for the life of that view, and it is rebound to other tasks as the row is recycled.
     */
    private class DownloadItemHolder {
        private ImageView icon;

        private TextView nameView;

        private UIDownloadStatuTextView statusView;

        private TextView sizeView;

        /**
         * Replaced on every bindInfor call; both listeners read it when they fire, so they always
         * act on the task the row shows now.
         */
        private FileDownloadInfor infor;

        /**
         * Returning true consumes the long press, so the row's click listener does not also fire.
         */
        private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                ArrayMap<String,String> map = new ArrayMap<>();
                map.put("app_name",infor.mShowName);
                map.put("pos","下载管理/游戏中心");
                BEvent.event("press_app",map);
                onTaskLongClick(infor);
                return true;
            }

        };

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {

                // Status 4 takes the install/open path. If mFileInforExt is null, this branch does
                // nothing except the tracking call at the end.
                if (infor.mDownload_INFO.downloadStatus == 4) {
                    Context ctx = getApplicationContext();
                    if(infor.mFileInforExt != null)
                    {
                        String packageName = infor.mFileInforExt.getPackageName();
                        // If this package is already installed at this version, it is launched.
                        // Tracking runs before the early return, so each click is tracked once.
                        if (APK.isInstalled(ctx, packageName,infor.mFileInforExt.getVersion())) {
                            ArrayMap<String,String> map = new ArrayMap<>();
                            map.put("app_name",infor.mShowName);
                            map.put("pos","下载管理/游戏中心");
                            BEvent.event("open_app",map);
                            APK.openApk(ctx, packageName);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }

                        // An APK that fails verification is not installed. Its download info is
                        // reset, the download restarts, and updateTask moves the row back to the
                        // downloading group because the status is no longer 4.
                        if (APK.onVerifyApk(getApplicationContext(), infor.mDownload_INFO.filePathName)) {
                            ArrayMap<String,String> map = new ArrayMap<>();
                            map.put("app_name",infor.mShowName);
                            map.put("pos","下载管理/游戏中心");
                            BEvent.event("install_app",map);
                            APK.install(getApplicationContext(), infor.mDownload_INFO.filePathName);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        } else {
                            infor.mDownload_INFO.reset();
                            FileDownloadManager.getInstance().start(infor.mDownload_INFO.filePathName);
                            updateTask(infor);
                            adapter.notifyDataSetChanged();
                            APP.showToast(R.string.market_install_file_error);
                        }
                    }

                } else {
                    // The event name depends on the status before the toggle: status 1 logs a
                    // suspend, and any other status logs a continue. The status change itself is
                    // left to FileDownloadManager.changeStatus.
                    String event = "suspend_down_app";
                    if(infor.mDownload_INFO.downloadStatus != 1)
                        event = "continue_down_app";
                    FileDownloadManager.getInstance().changeStatus(infor.mDownload_INFO.filePathName);
                    ArrayMap<String,String> map = new ArrayMap<>();
                    map.put("app_name",infor.mShowName);
                    map.put("pos","下载管理/游戏中心");
                    BEvent.event(event,map);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };

        /**
         * Runs on every getChildView call, including for recycled views. It resets the icon to the
         * default drawable so a reused row does not show the previous task's icon while the new
         * one loads, and it reattaches listeners and status labels.
         */
        private void initViews(View view) {
            this.icon = (ImageView)view.findViewById(R.id.download_item_Icon);
            this.nameView = (TextView)view.findViewById(R.id.download_item_Name);
            this.statusView = (UIDownloadStatuTextView)view.findViewById(R.id.tv_download_item_Status);
            this.sizeView = (TextView)view.findViewById(R.id.download_item_Size);

            icon.setBackgroundResource(R.drawable.download_defult_icon);
            icon.setImageResource(R.drawable.download_defult_icon);

            statusView.setOnClickListener(clickListener);
            view.setOnClickListener(clickListener);
            view.setOnLongClickListener(longClickListener);

            View downloadTip = view.findViewById(R.id.download_point_layout);
            downloadTip.setVisibility(View.GONE);

            // Gives statusView the label text it shows for status 4, status 6 and status 10000.
            statusView.setStatusText(4,getString(R.string.market_install));
            statusView.setStatusText(6,getString(R.string.market_open));
            statusView.setStatusText(10000, getString(R.string.plugin_down));
        }

        /**
         * Redraws progress from the task's current sizes. When the status has reached 4,
         * updateTask moves the task into the downloaded group and refreshes the groups, so a
         * running download finishes without any further call.
         */
        private void updateStatus() {
            double progress = DOWNLOAD_INFO.createDownloadProgress(this.infor.mDownload_INFO.fileTotalSize, this.infor.mDownload_INFO.downloadSize);
            statusView.updateStatus(this.infor.mDownload_INFO.downloadStatus, progress, false);
            if (this.infor.mDownload_INFO.downloadStatus == 4) {
                updateTask(this.infor);
            }
        }

        /**
         * A null task leaves the row's old text and status in place and only clears the holder's
         * task reference.
         */
        private void bindInfor(FileDownloadInfor infor) {
            this.infor = infor;
            if (this.infor == null) {
                return;
            }
            sizeView.setVisibility(View.VISIBLE);
            String size = this.infor.mShowSize;
            String iconPath = FileDownloadConfig.getDownloadFullIconPath(this.infor.mFileName);
            nameView.setText(this.infor.mShowName);
            sizeView.setText(size);

            // The icon is fetched by URL with iconPath as its cache key. Load errors are ignored,
            // and the default icon set in initViews stays.
            VolleyLoader.getInstance().get(infor.mIConURL, iconPath, new ImageListener() {

                @Override
                public void onErrorResponse(ErrorVolley arg0) {
                    return;
                }

                @Override
                public void onResponse(ImageContainer container, boolean arg1) {
                    // the holder may have been rebound meanwhile, so compare against its current item
                    String downloadpath = FileDownloadConfig.getDownloadFullIconPath(DownloadItemHolder.this.infor.mFileName);
                	// A recycled bitmap is never set on the view. Example: row bound to task A,
                	// icon request sent, row rebound to task B; the answer for A carries A's path
                	// as key, which no longer matches B's path, so it is dropped.
                	if(!BM.isRecycle(container.mBitmap) && container.mCacheKey.equals(downloadpath))
                	{
	                    icon.setImageBitmap(container.mBitmap);
	                    icon.postInvalidate();
                	}
                }
            });

            double progress = DOWNLOAD_INFO.createDownloadProgress(this.infor.mDownload_INFO.fileTotalSize, this.infor.mDownload_INFO.downloadSize);
            int downloadStatus = this.infor.mDownload_INFO.downloadStatus;
            // A finished download whose package is already installed at this version is shown with
            // status 6 (open). The stored downloadStatus is left at 4.
            if (downloadStatus == 4 && this.infor.mFileInforExt != null) {
                if (APK.isInstalled(getApplicationContext(), this.infor.mFileInforExt.getPackageName(),infor.mFileInforExt.getVersion())) {
                    downloadStatus = 6;
                }
            }
            statusView.updateStatus(downloadStatus, progress, false);
        }
    }

    /**
     * A titled list of tasks of one type. TYPE_DOWNLOADING sorts before TYPE_DOWNLOADED because
     * groups are ordered by ascending type.
     */
    private class DownloadGroup {

        private static final int TYPE_DOWNLOADING = 1;

        private static final int TYPE_DOWNLOADED = 2;

        private String title;

        private int type;

        private ArrayList<FileDownloadInfor> infors;

        /**
         * Matches by filePathName, not object identity, so a fresh FileDownloadInfor for the same
         * file still removes the old entry. Only the first match is removed, and the method
         * returns whether anything was removed.
         */
        private boolean removeInfor(FileDownloadInfor item) {
            final int count = infors.size();
            int index = -1;
            for (int i = 0; i < count; i++) {
                if (infors.get(i).mDownload_INFO.filePathName.equals(item.mDownload_INFO.filePathName)) {
                    index = i;
                    break;
                }
            }
            boolean result = index != -1 && infors.remove(index) != null;
            return result;
        }

        /**
         * Keeps the list ordered newest first by mStartDownloadTime. Example: tasks started at 100
         * and 200 are ordered 200, then 100.
         */
        private void addInfor(FileDownloadInfor info) {
            infors.add(info);
            if(infors!=null && infors.size()>1) {
                Collections.sort(infors, new Comparator<FileDownloadInfor>() {
                    @Override
                    public int compare(FileDownloadInfor fileDownloadInfor1, FileDownloadInfor fileDownloadInfor2) {
                        if (fileDownloadInfor1.mStartDownloadTime < fileDownloadInfor2.mStartDownloadTime) {
                            return 1;
                        } else {
                            return -1;
                        }
                    }
                });
            }

        }

        private DownloadGroup(String title, int type) {
            this.type = type;
            this.title = title;
            this.infors = new ArrayList<FileDownloadInfor>();
        }
    }

    /**
     * Two-level adapter: groups hold DownloadGroup objects and children are the FileDownloadInfor
     * items in each group.
     */
    private class DownloadListAdapter extends BaseExpandableListAdapter {
        private ArrayList<DownloadGroup> groups;

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            Object result = null;
            try {
                DownloadGroup group = groups.get(groupPosition);
                ArrayList<FileDownloadInfor> items = group.infors;
                result = items != null ? items.get(childPosition) : null;
            } catch (IndexOutOfBoundsException e) {
            }
            return result;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, so they shift whenever a task moves between groups; this is
            // why hasStableIds returns false.
            return childPosition;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            DownloadItemHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.download_list_status_item_layout, null);
                holder = new DownloadItemHolder();
            } else {
                // Any non-null convertView here was inflated by this method, so its tag is always
                // a DownloadItemHolder.
                holder = (DownloadItemHolder)convertView.getTag();
            }
            convertView.setTag(holder);
            holder.initViews(convertView);

            Object data = getChild(groupPosition, childPosition);
            if (data != null) {
                holder.bindInfor((FileDownloadInfor)data);
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            int result = 0;
            try {
                DownloadGroup group = groups.get(groupPosition);
                ArrayList<FileDownloadInfor> items = group.infors;
                result = items != null ? items.size() : 0;
            } catch (IndexOutOfBoundsException e) {
            }
            return result;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Indexes past the end give null, which getGroupView skips.
            return groupPosition >= getGroupCount() ? null : groups.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return groups.size();
        }

        private void removeGroup(int index) {
            if (index >= getGroupCount()) {
                return;
            }
            groups.remove(index);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(getApplicationContext(), R.layout.plugin_download_apk_list_group, null);
            }
            TextView tv = (TextView)convertView.findViewById(R.id.apk_download_tv);
            DownloadGroup group = (DownloadGroup)getGroup(groupPosition);
            if (group != null) {
                tv.setText(group.title);
            }
            return convertView;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Removing the task from every group first ensures it appears once: a task that moves from
         * downloading to downloaded leaves its old group, and the old group is deleted if that
         * leaves it empty. The target group is created on demand and placed by addGroup's type
         * sort.
         */
        private void addToGroup(int groupType, String groupTitle, FileDownloadInfor info) {
            removeInfor(info);
            int index = -1;
            int count = getGroupCount();
            for (int i = 0; i < count; i++) {
                DownloadGroup group = (DownloadGroup)getGroup(i);
                if (group.type == groupType) {
                    index = i;
                    break;
                }
            }
            DownloadGroup target = null;
            if (index == -1) {
                target = new DownloadGroup(groupTitle, groupType);
                addGroup(target);
            } else {
                target = (DownloadGroup)getGroup(index);
            }
            target.addInfor(info);
        }

        /**
         * Stops after the first group that held the task. It then deletes every group whose count
         * is 0. The count taken before the loop is also used for the second pass, and
         * getChildrenCount gives 0 for any index made invalid by a removal.
         */
        private void removeInfor(FileDownloadInfor info) {

            final int count = getGroupCount();

            for (int i = 0; i < count; i++) {
                DownloadGroup group = (DownloadGroup)getGroup(i);
                if (group.removeInfor(info)) {
                    break;
                }
            }

            ArrayList<Integer> removeGroup = new ArrayList<Integer>();
            for (int i = 0; i < count; i++) {
                if (getChildrenCount(i) == 0) {
                    removeGroup.add(i);
                }
            }

            final int removeNum = removeGroup.size();
            for (int i = 0; i < removeNum; i++) {
                removeGroup(removeGroup.get(i));
            }

        }

        /**
         * Re-sorts after each insert so the downloading group always comes before the downloaded
         * group.
         */
        private void addGroup(DownloadGroup group) {
            groups.add(group);
            Collections.sort(groups, new Comparator<DownloadGroup>() {
                @Override
                public int compare(DownloadGroup g1, DownloadGroup g2) {
                    return g1.type > g2.type ? 1 : -1;
                }
            });
        }

        /**
         * Returns -1 when no group of that type exists yet.
         */
        private int findGroupIndex(int type) {
            int result = -1;
            int count = getGroupCount();
            for (int i = 0; i < count; i++) {
                DownloadGroup group = groups.get(i);
                if (type == group.type) {
                    result = i;
                    break;
                }
            }
            return result;
        }

        private DownloadListAdapter() {
            this.groups = new ArrayList<DownloadGroup>();
        }
    }

    /**
     * Reads the item count of both group types; a missing group counts as 0. Each group that has
     * items is expanded, so a newly created group does not appear collapsed. When both groups are
     * empty, the empty-state view replaces the list; otherwise the list is shown and the adapter
     * is notified.
     */
    private void refreshGroups() {

        int downloadIndex = adapter.findGroupIndex(DownloadGroup.TYPE_DOWNLOADING);
        int downloadedIndex = adapter.findGroupIndex(DownloadGroup.TYPE_DOWNLOADED);

        int downloadCount = adapter.getChildrenCount(downloadedIndex);
        int downloadedCount = adapter.getChildrenCount(downloadIndex);

        if (downloadedCount != 0 && downloadCount != 0) {
            listView.expandGroup(downloadIndex);
            listView.expandGroup(downloadedIndex);
        } else if (downloadedCount != 0 && downloadCount == 0) {
            listView.expandGroup(downloadIndex);
        } else if (downloadedCount == 0 && downloadCount != 0) {
            listView.expandGroup(downloadedIndex);
        }

        if (downloadCount == 0 && downloadedCount == 0) {
            findViewById(R.id.download_task_is_none).setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            findViewById(R.id.download_task_is_none).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plugin_list_apk_download_manager);
        initViews();
        // The list and adapter must exist before loadDownloadList, which writes into the adapter
        // and calls refreshGroups on listView.
        listView = (ExpandableListView)findViewById(R.id.apkList);
        adapter = new DownloadListAdapter();
        listView.setAdapter(adapter);
        loadDownloadList();
    }

    /**
     * Only the move into the downloaded group calls refreshGroups here. A move into the
     * downloading group relies on the caller to notify the adapter, as the click handler does.
     */
    private void updateTask(FileDownloadInfor task) {

        if (task == null) {
            return;
        }

        if (task.mDownload_INFO.downloadStatus == 4) {
            adapter.addToGroup(DownloadGroup.TYPE_DOWNLOADED, getString(R.string.download_text_downloaded), task);
            refreshGroups();
        } else {
            adapter.addToGroup(DownloadGroup.TYPE_DOWNLOADING, getString(R.string.download_text_downloading), task);
        }
    }

    private void loadDownloadList() {
        // A null result is treated as an empty list, so the empty-state view is shown.
        ArrayList<FileDownloadInfor> tasks = FileDownloadManager.getInstance().getFileNoneAutoDownloadPropertys(6);
        final int count = tasks == null ? 0 : tasks.size();
        for (int i = 0; i < count; i++) {
            FileDownloadInfor task = tasks.get(i);
            if (task.mDownload_INFO.downloadStatus == 4) {
                adapter.addToGroup(DownloadGroup.TYPE_DOWNLOADED, getString(R.string.download_text_downloaded), task);
            } else {
                adapter.addToGroup(DownloadGroup.TYPE_DOWNLOADING, getString(R.string.download_text_downloading), task);
            }
        }
        // Called once after all tasks are placed, not once per task.
        refreshGroups();
    }

    @Override
    public void assembleToolbar() {
        // 设置标题
        setToolbarTitle(getString(R.string.market_manage));;
    }

    /**
     * Redraws every attached row from its task's current download info, picking up progress that
     * changed while the screen was not updating. Rows that reach status 4 during this pass move
     * groups through updateStatus.
     */
    public void refreshItemViews() {
        int count = listView.getChildCount();
        for (int i = 0; i < count; ++i) {
            View child = listView.getChildAt(i);
            Object obj = child.getTag();
            if (obj != null) {
                DownloadItemHolder holder = (DownloadItemHolder) obj;
                holder.updateStatus();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Progress may have advanced while the activity was paused, so visible rows are brought up
        // to date when it returns.
        refreshItemViews();
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

}
