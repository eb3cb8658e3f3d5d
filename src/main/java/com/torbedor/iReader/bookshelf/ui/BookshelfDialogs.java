/*
 * Builds the bookshelf's modal dialogs on the AlertDialogController owned by an ActivityBase; most
 * entry points return without showing anything for another kind of context. Each method sets a
 * result listener on the controller before showing the dialog. That listener reads the dialog's
 * own widgets (edit text, check view or checkbox) and passes the button code plus that value to
 * the caller's IDefaultFooterListener. The folder-name dialogs also log clicks through
 * SensorsDataHelper and ask for the soft keyboard after showing. The notebook failure dialog
 * reports show and click events through Util.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Collection.behavior.ExposeBlock;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.CheckDialogView;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.EditDialogHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架专用弹窗
 */
public class BookshelfDialogs
{
    /**
     * Every button hides the keyboard first. Code 1 ends silently. Code 11 needs a non-blank name
     * or it toasts and stops. Any other code reaches the callback with a null name.
     */
    public static void showNewFolderDialog(final Activity activity, final String title, final IDefaultFooterListener callback)
    {
        if (!(activity instanceof ActivityBase))
            return;

        final AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        final EditText view = EditDialogHelper.getView(activity, APP.getString(R.string.add_new_folder_name_hint_text), 10);
        controller.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int which, Object arg)
            {
                UiUtil.hideVirtualKeyboard(activity, view);
                // Only code 11 is logged with the confirm label; every other code, including 1,
                // gets the cancel label.
                SensorsDataHelper.trackEvent("bookshelf_click", "书架新建分类弹窗",
                 which != 11 ? "取消" : "确认");

                if (which == 1)
                    return;

                String text = null;
                if (which == 11)
                {
                    text = view.getText().toString().trim();
                    // Trimming first means a whitespace-only entry such as "  " becomes "" and is
                    // rejected like an empty one.
                    if (TextUtils.isEmpty(text))
                    {
                        APP.showToast(APP.getString(R.string.bksh_folder_name_cant_null));
                        return;
                    }
                }

                if (callback != null)
                {
                    // arg is the trimmed name String for code 11 and null for the remaining codes.
                    callback.onEvent(which, text);
                }
            }
        });

        controller.showDialog(activity, view, title);
        view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        view.setHighlightColor(ThemeManager.getInstance().getColor(R.color.shelf_fodler_name_edit_hight));
        // Logged after showing, so one use of the dialog records an open event plus one button
        // event.
        SensorsDataHelper.trackEvent("bookshelf_click", "书架新建分类弹窗", "新建分类");

        // 弹窗显示后再设置光标并弹出输入法
        APP.getCurrHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                view.setSelection(0);
                UiUtil.requestVirtualKeyboard(activity, view);
            }

        });
    }

    /**
     * Same flow as showNewFolderDialog, but with the getViewNew layout, the R.array.alert_btn_d
     * button set and centred display. It does not set IME options or highlight colour, and it
     * waits 200 ms before the cursor and keyboard step instead of posting at once.
     */
    public static void showNewFolderDialogCentered(final Activity activity, final String title, final IDefaultFooterListener callback)
    {
        if (!(activity instanceof ActivityBase))
            return;

        final AlertDialogController controller = ((ActivityBase) activity).getAlertDialogController();
        View view = EditDialogHelper.getViewNew(activity, APP.getString(R.string.add_new_folder_name_hint_text), 10);
        // The layout from getViewNew must contain an EditText with this id for the cast and the
        // later reads to work.
        final EditText editText = (EditText) view.findViewById(R.id.search_edit_id);
        controller.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int which, Object arg)
            {
                UiUtil.hideVirtualKeyboard(activity, editText);
                SensorsDataHelper.trackEvent("bookshelf_click",
                 "书架新建分类弹窗", which != 11 ? "取消" : "确认");

                if (which == 1)
                    return;

                String text = null;
                if (which == 11)
                {
                    text = editText.getText().toString().trim();
                    if (TextUtils.isEmpty(text))
                    {
                        APP.showToast(APP.getString(R.string.bksh_folder_name_cant_null));
                        return;
                    }
                }

                if (callback != null)
                    callback.onEvent(which, text);
            }
        });
        controller.showDialogWithCenter(activity, view, title,
         R.array.alert_btn_d, true);
        SensorsDataHelper.trackEvent("bookshelf_click", "书架新建分类弹窗",
         "新建分类");
        // 弹窗显示后再设置光标并弹出输入法
        APP.getCurrHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                editText.setSelection(0);
                UiUtil.requestVirtualKeyboard(activity, editText);
            }
        }, 200);
    }

    /**
     * 显示带勾选项的确认框
     */
    public static boolean showCheckDialog(Context context, boolean isVertical, String message, String checkMessage, String cancelTxt,
                                          String okTxt, String tip, final IDefaultFooterListener callback)
    {
        // Returns false without showing anything when context is not an ActivityBase, and true
        // after showing. An empty checkMessage hides the check row. isVertical and tip do not
        // affect the dialog built here.
        if (!(context instanceof ActivityBase))
            return false;

        AlertDialogController controller = ((ActivityBase) context).getAlertDialogController();
        final CheckDialogView dialogView = new CheckDialogView(context);
        dialogView.setMessage(message, null);
        if (TextUtils.isEmpty(checkMessage))
        {
            dialogView.hideCheck();
        }
        else
        {
            dialogView.setCheckText(checkMessage, false);
        }
        dialogView.setButtonText(cancelTxt, okTxt);
        controller.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int which, Object arg)
            {
                // Unlike the other dialogs here, every button code is forwarded, with
                // dialogView.isSelected() read at click time.
                if (callback != null)
                    callback.onEvent(which, dialogView.isSelected());
            }
        });
        controller.showBaseCheckContentDialog(context, dialogView, true, true);
        return true;
    }

    /**
     * Reports an exposure event with a single window block right after showing. Any button then
     * reports the same click event with cli_res_type "know".
     */
    public static void showOpenNotebookFailDialog(ActivityBase activity, final String type, final String key, final String name)
    {
        String title = APP.getString(R.string.title_notebook_open_fail);
        String msg = APP.getString(R.string.title_notebook_open_fail_detail);

        AlertDialogController controller = activity.getAlertDialogController();
        controller.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int which, Object arg)
            {
                // A fresh EventMapData per click, so repeated clicks do not share state with the
                // exposure event built below.
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = name;
                data.page_key = key;
                data.cli_res_type = "know";
                Util.clickEvent(data);
            }
        });
        controller.showDialog(activity, msg, title, R.array.open_notebook_error_i_know, true);

        ExposeBlock block = new ExposeBlock();
        block.id = "";
        block.name = "书籍打开失败";
        block.type = "window";
        block.pos = "";
        List<ExposeBlock> blocks = new ArrayList<>();
        blocks.add(block);
        EventMapData data = new EventMapData();
        data.page_type = "reading";
        data.page_name = name;
        data.page_key = key;
        data.cli_res_type = "expose";
        data.blocks = blocks;
        Util.showEvent(data);
    }

    /**
     * Passes message as the dialog title and checkMessage as the body text. The cancel and OK
     * strings go in as the key and value arguments. The callback receives the checkbox state.
     */
    public static void showConfirmDialog(Context context, String message, String checkMessage, IDefaultFooterListener callback)
    {
        showDeleteSourceDialog(context, message, checkMessage, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), callback);
    }

    /**
     * Uses the horizontal layout flag and no tip; returns showCheckDialog's result, false for a
     * non-ActivityBase context.
     */
    public static boolean showConfirmResultDialog(Context context, String message, String checkMessage, IDefaultFooterListener callback)
    {
        return showCheckDialog(context, false, message, checkMessage, APP.getString(R.string.btn_cancel), APP.getString(R.string
         .btn_ok), null, callback);
    }

    /**
     * Inflates alert_delete_base and fills delete_source_show only when msg is non-empty,
     * otherwise keeping the layout's own text. Code 1 is dropped; other codes get the checkbox
     * state as a Boolean.
     */
    public static void showDeleteSourceDialog(final Context context, final String title, final String msg, final String key, final String value, final IDefaultFooterListener callback)
    {
        if (!(context instanceof ActivityBase))
            return;

        AlertDialogController alertDialogController = ((ActivityBase) context).getAlertDialogController();
        ViewGroup viewgroup = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.alert_delete_base, null);
        Util.applyAlertDialogCenterMargin(viewgroup);
        if (!TextUtils.isEmpty(msg))
        {
            TextView bookName = (TextView) viewgroup.findViewById(R.id.delete_source_show);
            bookName.setText(msg);
        }
        // Captured as final so the listener reads the checked state at click time, not when the
        // dialog is built.
        final CheckBox box = (CheckBox) viewgroup.findViewById(R.id.delete_source_checkbox);
        alertDialogController.setListenerResult(new IDefaultFooterListener()
        {
            @Override
            public void onEvent(int which, Object message)
            {
                if (which == 1)
                    return;

                if (callback != null)
                    callback.onEvent(which, box.isChecked());
            }
        });
        alertDialogController.showDialog(context, viewgroup, title, key, value, true);
    }

    /**
     * 显示删除书籍提示框
     */
    public static boolean showDeleteBookDialog(Context context, IDefaultFooterListener callback)
    {
        // Returns false without showing anything when context is not an ActivityBase.
        return showConfirmResultDialog(context, APP.getString(R.string.remove_book), APP.getString(R.string.bookshelf_dialog_delete_book), callback);
    }
}
