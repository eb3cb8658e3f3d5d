/*
 * Connects the name dialog of one folder row to createBookList: the typed name becomes the list
 * title, while the row's folder name still selects the local books that are sent.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.app.Dialog;

class ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener implements BookListNameDialog.OnSubmitListener {
    final ActivityBookListCreater$FolderAdapter$FolderClickListener clickListener;
    final Dialog dialog;
    final String item;
    final BookListNameDialog nameDialog;

    ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener(ActivityBookListCreater$FolderAdapter$FolderClickListener folderClickListener, String str, BookListNameDialog bookListNameDialog, Dialog dialog) {
        this.clickListener = folderClickListener;
        this.item = str;
        this.nameDialog = bookListNameDialog;
        this.dialog = dialog;
    }

    @Override
    public void onSubmit(String str) {
        // Because fromLocal is true, createBookList looks up book ids by this.item; an empty
        // folder stops with a toast and sends no request.
        this.clickListener.adapter.creater.createBookList(str, this.item, true, new ActivityBookListCreater$FolderAdapter$FolderClickListener$DialogSubmitListener$DialogResultCallback(this));
    }
}
