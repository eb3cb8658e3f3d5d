/*
 * Click handler for the create button of one folder row. With no network it only shows a tip. A
 * row already marked for update opens a bottom name dialog, whose submit creates the list under a
 * new name. Any other row creates a list named after its folder at once. The click is tracked on
 * every exit path.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.Iterator;

class ActivityBookListCreater$FolderAdapter$FolderClickListener implements View.OnClickListener {
    final ActivityBookListCreater$FolderAdapter adapter;
    final int position;

    ActivityBookListCreater$FolderAdapter$FolderClickListener(ActivityBookListCreater$FolderAdapter activityBookListCreater$FolderAdapter, int i) {
        this.adapter = activityBookListCreater$FolderAdapter;
        this.position = i;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A net type of -1 shows the network-error tip and ends the click, and the click is still
        // tracked first.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.tip_net_error);
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        if (this.adapter.creater.createItems != null) {
            Iterator<ActivityBookListCreater.BookListItem> it = this.adapter.creater.createItems.iterator();
            // The loop stops at the first item for this row. Only an item whose updatePosition
            // also equals the row leads to the dialog; any other match falls through to a direct
            // create.
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                ActivityBookListCreater.BookListItem next = it.next();
                if (next.position == this.position) {
                    if (next.updatePosition == this.position) {
                        // The folder name is read back through the list adapter and given to both
                        // the dialog and the submit listener, which needs it to pick the local
                        // books.
                        String item = (String) ((BaseAdapter) this.adapter.creater.folderList.getAdapter()).getItem(this.position);
                        BookListNameDialog bookListNameDialog = new BookListNameDialog(this.adapter.creater, null, null, item);
                        Dialog dialog = ZYDialog.newDialog(APP.getCurrActivity()).setTheme(R.style.search_Dialog).setAnimationId(R.style.Animation_ZYDialog_Bottom).setGravity(80).setContent(bookListNameDialog.getRootView()).create();
                        bookListNameDialog.setListener(new ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener(this, item, bookListNameDialog, dialog));
                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                        return;
                    }
                    break;
                }
            }
        }
        // The button's tag holds the folder name set in getView, so it is used here as both the
        // title and the category.
        this.adapter.creater.createBookList((String) view.getTag(), (String) view.getTag(), true, new ActivityBookListCreater$FolderAdapter$FolderClickListener$UpdateCallback(this));
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
