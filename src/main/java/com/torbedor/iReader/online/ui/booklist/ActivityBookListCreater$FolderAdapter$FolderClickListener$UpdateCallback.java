/*
 * Outcome handler for a direct create from a folder row's button; success needs no work here, and
 * errors either mark the row or show a toast.
 */
package com.torbedor.iReader.online.ui.booklist;

import com.torbedor.iReader.app.APP;

class ActivityBookListCreater$FolderAdapter$FolderClickListener$UpdateCallback implements ActivityBookListCreater.ResultCallback {
    final ActivityBookListCreater$FolderAdapter$FolderClickListener clickListener;

    ActivityBookListCreater$FolderAdapter$FolderClickListener$UpdateCallback(ActivityBookListCreater$FolderAdapter$FolderClickListener folderClickListener) {
        this.clickListener = folderClickListener;
    }

    @Override
    public void onSucess() {
    }

    @Override
    public void onError(int i, String message) {
        if (i >= 31213 && i <= 31220) {
            // For codes 31213 to 31220 the row gets a BookListItem whose three position fields all
            // equal the row, so getView shows the message and the update label. Remove then add
            // replaces any earlier item for that row, because equals compares position only.
            ActivityBookListCreater.BookListItem bookListItem = this.clickListener.adapter.creater.new BookListItem();
            bookListItem.promptText = message;
            bookListItem.position = this.clickListener.position;
            bookListItem.updatePosition = this.clickListener.position;
            bookListItem.promptPosition = this.clickListener.position;
            this.clickListener.adapter.creater.createItems.remove(bookListItem);
            this.clickListener.adapter.creater.createItems.add(bookListItem);
            this.clickListener.adapter.notifyDataSetChanged();
            this.clickListener.adapter.creater.updateItem(message, this.clickListener.position);
            return;
        }
        APP.showToast(message);
    }
}
