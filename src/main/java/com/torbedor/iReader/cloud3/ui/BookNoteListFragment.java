/*
 * Shows one book's highlights and notes in a list, handles the share, edit and delete actions
 * raised from each row, and exports every note of a book to a text file or to a system share
 * sheet. Row actions arrive through noteActionListener. Edits open a plugin screen whose result
 * comes back through handleNoteEditResult, which needs the selectedPosition saved when the edit
 * began. That handler updates the row, persists the change and backs it up. Deletions run two view
 * animations, and the adapter item is removed only when one of them ends. The counters on the
 * presenter's noteBook are lowered in step with each removal.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.collection.ArrayMap;

import com.dj.cihuai.R;
import com.dj.cihuai.idea.IdeaDbManager;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Share.MessageReqNote;
import com.torbedor.iReader.Platform.Share.Share;
import com.torbedor.iReader.Platform.Share.ShareEnum;
import com.torbedor.iReader.Platform.Share.ShareStatus;
import com.torbedor.iReader.Platform.Share.ShareUtil;
import com.torbedor.iReader.Platform.Share.UIShareCard;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.IdeaChangeListener;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.bean.PercentIdeaBean;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class BookNoteListFragment extends BaseFragment<NoteBookListPresenter> {

    // Analytics constants
    public static final String KEY_PAGE_TYPE = "page_type";
    public static final String KEY_PAGE_NAME = "page_name";
    public static final String KEY_PAGE_KEY = "page_key";
    public static final String KEY_CLI_RES_TYPE = "cli_res_type";
    public static final String KEY_CLI_RES_ID = "cli_res_id";

    /**
     * Values placed under KEY_PAGE_TYPE and KEY_CLI_RES_TYPE when a row action is tracked.
     */
    public static final String PAGE_TYPE_NOTE_LIST = "note_list";
    public static final String ACTION_OPEN = "open";
    public static final String ACTION_EDIT = "edit";
    public static final String ACTION_DELETE = "delete";
    public static final String ACTION_BOOK = "bk";
    public static final String ACTION_SHARE = "share";

    private ListView listView;
    protected View rootView;
    private View netErrorView;
    private NoteAdapter adapter;
    /**
     * Adapter position of the note being edited. It is set when an edit starts and read back when
     * the edit result arrives.
     */
    private int selectedPosition;
    /**
     * Held in a field so that the dialog's click listener can call updateView on the same helper
     * that built the dialog.
     */
    private ListDialogHelper mListDialogHelper;
    /**
     * Length of every slide animation here, in milliseconds.
     */
    private static final int ANIM_DURATION = 300;

    /**
     * Dispatches row actions by flag: 3 shares the note, 2 opens the editor and 1 deletes it. Any
     * other flag does nothing. The note's unique id is recorded as the clicked resource id.
     */
    private IdeaChangeListener noteActionListener = new IdeaChangeListener() {
        @Override
        public void onIdeaAction(LocalIdeaBean note, int flag) {
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("bid", mPresenter.noteBook.mUnique);
            map.put("name", mPresenter.noteBook.mBookName);
            String remark = note.getUnique();

            switch (flag) {
                case 3:
                    // A network type of -1 stops the share with a toast, before any event is sent.
                    if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
                        APP.showToast(R.string.share_note_network_disconnect_tips);
                        return;
                    }

                    // The share card icon is the cached cover image, named after the book name, in
                    // the cover directory.
                    String shareIconPath = PATH.getCoverDir() + mPresenter.noteBook.mBookName + ".jpg";
                    // Analytics failures are swallowed so that they never block the share.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("pos", ShareUtil.getPosCloudnote());
                        BEvent.event("share", object.toString());
                    } catch (Exception ignored) {
                    }

                    MessageReqNote messageReq = new MessageReqNote(getString(R.string.share_note_remark),
                            note.summary, note.remark, ShareUtil.getPosCloudnote(), ShareUtil.getTypeNote(), "");
                    messageReq.mIconPath = shareIconPath;
                    messageReq.isHideEdit = false;
                    messageReq.mShareType = UIShareCard.ShareContentType.SHARE_TYPE_IDEA;
                    messageReq.mBookName = mPresenter.noteBook.mBookName;
                    messageReq.mBookId = mPresenter.bookUuid;
                    // Only highlights carry an mIdea, so only they pass their note type on to the
                    // share request.
                    if (note instanceof BookHighLight) {
                        BookHighLight bzBook = (BookHighLight) note;
                        if (bzBook.mIdea != null) {
                            messageReq.mNoteType = bzBook.mIdea.noteType;
                        }
                    }

                    // Extra payload holds the book id and a flag for whether the note has a
                    // remark. If the JSON step fails, the share still goes ahead without it.
                    try {
                        JSONObject object = new JSONObject();
                        object.put("id", String.valueOf(mPresenter.noteBook.mUnique));
                        object.put("remark", !STR.isEmptyNull(note.remark));
                        messageReq.add(object.toString());
                    } catch (Exception ignored) {
                    }

                    Share.getInstance().onShare(getActivity(), ShareEnum.NOTE, messageReq, new ShareStatus());
                    trackNoteClick(PAGE_TYPE_NOTE_LIST, mPresenter.noteBook.mBookName,
                            mPresenter.noteBook.mUnique, ACTION_SHARE, remark);
                    break;
                case 2:
                    // The position is stored before launching because the result handler looks the
                    // note up again by this index.
                    selectedPosition = adapter.findPosition(note);
                    Bundle bundle = new Bundle();
                    bundle.putInt("supportEntrance", 4);
                    bundle.putInt("maxCount", 500);
                    bundle.putCharSequence("remark", note.remarkFormat);
                    bundle.putString("unique", note.unique);
                    // 8455 is the request code here and the result code that handleNoteEditResult
                    // accepts. An editor that returns any other code leaves the note unchanged.
                    DynamicPluginLauncher.launchActivity(getActivity(),
                            DynamicPluginLauncher.getPluginDir(
                                    "pluginwebdiff_djbookdetail") + "/BookCommentFragmentNew",
                            bundle,
                            8455,
                            false);
                    trackNoteClick(PAGE_TYPE_NOTE_LIST, mPresenter.noteBook.mBookName,
                            mPresenter.noteBook.mUnique, ACTION_EDIT, remark);
                    break;
                case 1:
                    // Only asks the presenter to delete. The row stays in the adapter until a
                    // removal animation ends.
                    mPresenter.deleteNote(note);
                    trackNoteClick(PAGE_TYPE_NOTE_LIST, mPresenter.noteBook.mBookName,
                            mPresenter.noteBook.mUnique, BookNoteListFragment.ACTION_DELETE, remark);
                    break;
            }
        }
    };

    public BookNoteListFragment() {
        setPresenter(new NoteBookListPresenter(this));
    }

    /**
     * Builds the export text for all highlights and percent ideas, oldest first. The result is
     * empty for a null book or one with no notes of either kind.
     */
    private String buildNoteText(CloudBookBean noteBook) {
        StringBuilder sb = new StringBuilder();
        try {
            if (noteBook == null) {
                return sb.toString();
            }
            if ((noteBook.highLights == null || noteBook.highLights.size() == 0) && (noteBook.percentIdeas == null || noteBook.percentIdeas.size() == 0)) {
                return sb.toString();
            }
            ArrayList<LocalIdeaBean> ideaList = new ArrayList<>();
            if (noteBook.highLights != null) {
                ideaList.addAll(noteBook.highLights);
            }
            if (noteBook.percentIdeas != null) {
                ideaList.addAll(noteBook.percentIdeas);
            }
            // Sorts newest first by style, which is used as a millisecond timestamp. This
            // comparator never returns 0, so equal timestamps are ordered arbitrarily.
            Collections.sort(ideaList, new Comparator<LocalIdeaBean>() {
                @Override
                public int compare(LocalIdeaBean o1, LocalIdeaBean o2) {
                    return o1.style > o2.style ? -1 : 1;
                }
            });

            // Walks the sorted list backwards so the output runs oldest to newest. For example,
            // styles 300, 100, 200 sort to 300, 200, 100 and are written as 100, 200, 300.
            for (int i = ideaList.size() - 1; i >= 0; --i) {
                LocalIdeaBean ideaBean = ideaList.get(i);
                String remark = ZyEditorHelper.fromHtmlOnlyHandleEmot(ideaBean.remark);
                // Notes with an empty positionS are left out. Each written note takes a date line,
                // a summary line, a remark line and a blank line.
                if (!STR.isEmpty(ideaBean.positionS)) {
                    sb.append((String) DateFormat.format("yyyy-MM-dd", ideaBean.style)).append("\r\n")
                            .append("原文：").append(ideaBean.summary).append("\r\n")
                            .append("想法：").append(STR.isEmpty(remark) ? "" : remark).append("\r\n").append("\r\n");
                }
            }
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * The page type is always sent. Each other argument is added only when it is non-null, so null
     * values are left out of the event rather than sent empty.
     */
    public static void trackNoteClick(String pageType, String pageName, String pageKey,
                                      String cliResType, String cliResId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put(KEY_PAGE_TYPE, pageType);
        if (pageName != null) params.put(KEY_PAGE_NAME, pageName);
        if (pageKey != null) params.put(KEY_PAGE_KEY, pageKey);
        if (cliResType != null) params.put(KEY_CLI_RES_TYPE, cliResType);
        if (cliResId != null) params.put(KEY_CLI_RES_ID, cliResId);
        PluginRely.clickEvent(params, true, null);
    }

    /**
     * Slides the row below the removed one, and its divider when given, up by the removed row's
     * height. When the row's slide ends, the note is removed from the adapter and the counts are
     * lowered. A null target returns before anything is removed.
     */
    private void animateRemoveItem(View targetView, View dividerView, final int height, final LocalIdeaBean note) {
        if (targetView == null) {
            return;
        }
        if (dividerView != null) {
            TranslateAnimation dividerTrans = new TranslateAnimation(0, 0, 0, -height);
            dividerTrans.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            dividerTrans.setDuration(ANIM_DURATION);
            dividerView.startAnimation(dividerTrans);
        }

        TranslateAnimation contentTrans = new TranslateAnimation(0, 0, 0, -height);
        contentTrans.setInterpolator(getContext(), R.anim.interpolator_decelerate);
        contentTrans.setDuration(ANIM_DURATION);
        targetView.startAnimation(contentTrans);
        contentTrans.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                adapter.removeItem(note);
                decrementNoteCount(note);

                if (adapter.getCount() == 0) {
                    finish();
                    return;
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * Slides the removed row right by its own width. Only when it is the last visible child does
     * this animation also remove the note, because then no row below exists to carry
     * animateRemoveItem's listener.
     */
    private void slideOutNote(View targetView, boolean isLastItem, final LocalIdeaBean note) {
        if (targetView != null) {
            int contentWidth = targetView.getMeasuredWidth();
            TranslateAnimation trans = new TranslateAnimation(0, contentWidth, 0, 0);
            trans.setInterpolator(getContext(), R.anim.interpolator_decelerate);
            trans.setDuration(ANIM_DURATION);
            targetView.startAnimation(trans);
            if (isLastItem) {
                trans.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        adapter.removeItem(note);
                        decrementNoteCount(note);
                        adapter.notifyDataSetChanged();
                        if (adapter.getCount() == 0) {
                            finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
            }
        }
    }

    /**
     * Highlights lower mNotenums and all other notes lower mScaleNotenums. Only the total is
     * clamped at zero.
     */
    private void decrementNoteCount(LocalIdeaBean note) {
        if (note instanceof BookHighLight) {
            mPresenter.noteBook.mNotenums--;
        } else {
            mPresenter.noteBook.mScaleNotenums--;
        }
        mPresenter.noteBook.mTotalNoteNum--;
        if (mPresenter.noteBook.mTotalNoteNum < 0) {
            mPresenter.noteBook.mTotalNoteNum = 0;
        }
    }

    /**
     * Sends plain text through the system chooser from the current activity. Empty text does
     * nothing, and any Throwable from starting the chooser is only printed.
     */
    private void shareText(String subject, String text) {
        if (STR.isEmpty(text)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        try {
            APP.getCurrActivity().startActivity(Intent.createChooser(intent, APP.getString(R.string.choose_title)));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes buildNoteText as UTF-8 to a file named after the book and a fixed suffix in the
     * notebook directory, then shows the full path in a dialog. A book with no notes writes
     * nothing.
     */
    private void exportNoteToFile(CloudBookBean noteBook) {
        if (noteBook == null) {
            return;
        }
        FileOutputStream fos = null;
        try {
            if ((noteBook.highLights == null || noteBook.highLights.size() == 0) &&
                    (noteBook.percentIdeas == null || noteBook.percentIdeas.size() == 0)) {
                return;
            }
            String path = PATH.getNoteBook();
            if (!FILE.isDirExist(path)) {
                FILE.createDir(path);
            }
            String fileName = noteBook.name + "-" + APP.getString(R.string.read_bz);
            String fullPath = path + fileName + ".txt";
            File file = new File(fullPath);
            // createNewFile does nothing if the file already exists, and FileOutputStream then
            // truncates it, so exporting again overwrites the earlier file.
            file.createNewFile();
            fos = new FileOutputStream(file);
            fos.write(buildNoteText(noteBook).getBytes("UTF-8"));
            String message = String.format(APP.getString(R.string.cloud_my_notebook_Export_SUC), fullPath);
            APP.showDialog_OK(APP.getString(R.string.cloud_my_notebook_edit_daochu), message, null, null);
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Uses the same book name and suffix as the export file name for the share subject.
     */
    private void shareNotes(CloudBookBean noteBook) {
        shareText(noteBook.name + "-" + APP.getString(R.string.read_bz), buildNoteText(noteBook));
    }

    /**
     * Offers two choices, keyed 5 for a local file and 6 for sharing to another app. A null book
     * or one without notes only shows a toast.
     */
    private void showExportDialog(final CloudBookBean noteBook) {
        if (noteBook == null || ((noteBook.highLights == null || noteBook.highLights.size() == 0) && (noteBook.percentIdeas == null ||
                noteBook.percentIdeas.size() == 0))) {
            APP.showToast(R.string.cloud_tip_note_none);
            return;
        }
        // A LinkedHashMap keeps the local option listed first. The switch below matches the
        // clicked id against these keys.
        Map<Integer, String> items = new LinkedHashMap<>();
        items.put(5, APP.getResources().getString(R.string.cloud_my_notebook_daochu_local));
        items.put(6, APP.getResources().getString(R.string.cloud_my_notebook_daochu_other));

        mListDialogHelper = new ListDialogHelper(getActivity(), items);
        OnZYItemClickListener itemClick = new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                mListDialogHelper.updateView(position);
                switch ((int) id) {
                    case 5:
                        exportNoteToFile(noteBook);
                        break;
                    case 6:
                        shareNotes(noteBook);
                        break;
                }
            }
        };
        mListDialogHelper.buildDialogSys(getActivity(), itemClick).show();
    }

    private void initList() {
        // The adapter starts with no notes. updateNotes fills it once the presenter has loaded the
        // book.
        adapter = new NoteAdapter(getContext(), null);
        listView.setAdapter(adapter);
        adapter.setIdeaChangeListener(noteActionListener);
    }

    @Override
    public void assembleToolbar() {
        // Falls back to a generic title when the presenter has no book name.
        if (TextUtils.isEmpty(mPresenter.bookName)) {
            mToolbar.setTitle(R.string.high_line_note);
        } else {
            mToolbar.setTitle(mPresenter.bookName);
        }
        mToolbar.inflateMenu(R.menu.menu_booknote);
    }

    public void showNetError() {
        if (netErrorView != null) {
            netErrorView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the visible row holding the note and animates it out. The work is posted to the
     * handler so that it runs after the current pass.
     */
    public void removeNoteWithAnimation(final LocalIdeaBean targetNote) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                boolean lastItem = false;
                int count = listView.getChildCount();
                // Only visible children are searched. A match needs an equal note plus equal start
                // and end positions.
                int foundPosition = 0;
                for (; foundPosition < count; foundPosition++) {
                    Object tag = listView.getChildAt(foundPosition).getTag();
                    if (tag instanceof NoteAdapter.NoteHolder) {
                        NoteAdapter.NoteHolder holder = (NoteAdapter.NoteHolder) tag;
                        if (holder.note.equals(targetNote) && holder.note.positionS.equals(targetNote.positionS) && holder.note.positionE.equals(targetNote.positionE)) {
                            break;
                        }
                    }
                }
                // Not found among the visible children: fall back to the first one
                if (foundPosition >= count) {
                    foundPosition = 0;
                }

                // No child after the row means it is the last visible one, so slideOutNote both
                // animates it and removes the note.
                View contentView = listView.getChildAt(foundPosition);
                View nextView = listView.getChildAt(foundPosition + 1);
                if (nextView == null) {
                    lastItem = true;
                }

                slideOutNote(contentView, lastItem, targetNote);
                if (lastItem) {
                    return;
                }

                // A divider below the row moves up with the row after it. Otherwise the next row
                // moves up by itself. Both shift by the removed row's measured height.
                if (nextView.getTag() instanceof NoteAdapter.DividerHolder) {
                    View afterDivider = listView.getChildAt(foundPosition + 2);
                    animateRemoveItem(afterDivider, nextView, contentView.getMeasuredHeight(), targetNote);
                } else {
                    animateRemoveItem(nextView, null, contentView.getMeasuredHeight(), targetNote);
                }
            }
        });
    }

    public void hideNetError() {
        if (netErrorView != null) {
            netErrorView.setVisibility(View.GONE);
        }
    }

    /**
     * Hands the result to the presenter before closing. onDestroy does the same, so setResult can
     * run twice.
     */
    @Override
    public void finish() {
        mPresenter.setResult();
        super.finish();
    }

    /**
     * New data also hides the network error view, since loading has succeeded.
     */
    public void updateNotes(CloudBookBean noteBook) {
        adapter.setNotes(noteBook);
        adapter.notifyDataSetChanged();
        hideNetError();
    }

    /**
     * Both the activity result and the fragment result go to the same handler, and neither checks
     * the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleNoteEditResult(resultCode, data);
    }

    /**
     * finish runs first, so the presenter's result is set before the base class handles the back
     * press.
     */
    @Override
    public boolean onBackPress() {
        finish();
        return super.onBackPress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.cloud_note_book_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.cloudNoteBookList);
        netErrorView = rootView.findViewById(R.id.id_net_error_layout);
        View shadowView = rootView.findViewById(R.id.top_shadow_view);

        // The top shadow's drawable and height come from the current theme.
        shadowView.setBackgroundDrawable(ThemeManager.getInstance().getDrawable(R.drawable.cloud_slid_bar_layer));
        shadowView.getLayoutParams().height = ThemeManager.getInstance().getDimensionPixelSize(R.dimen.theme_shadow_up_height);

        hideNetError();
        initList();
        // Tapping the error view retries the load through the presenter.
        netErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                mPresenter.loadNoteBook();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroy() {
        mPresenter.setResult();
        super.onDestroy();
    }

    /**
     * Applies an edited remark to the note saved at selectedPosition, then persists it and backs
     * it up. An empty remark, a missing extras bundle or another result code leaves everything as
     * it was.
     */
    private void handleNoteEditResult(int resultCode, Intent data) {
        if (resultCode == 8455 && data != null && data.getExtras() != null) {
            String editedRemark = data.getExtras().getString("remark");
            boolean isOpen = data.getExtras().getBoolean("noteType");

            if (!TextUtils.isEmpty(editedRemark)) {
                LocalIdeaBean targetNote = (LocalIdeaBean) adapter.getItem(selectedPosition);

                if (targetNote instanceof BookHighLight) {
                    BookHighLight highLight = (BookHighLight) targetNote;
                    ParagraphIdeaBean idea = highLight.mIdea;
                    if (idea != null) {
                        // A true noteType extra maps to 1 and false maps to 2. Highlights store
                        // this on their idea, and percent ideas store it directly.
                        idea.noteType = !isOpen ? 2 : 1;
                    }
                } else if (targetNote instanceof PercentIdeaBean) {
                    PercentIdeaBean ideaBean = (PercentIdeaBean) targetNote;
                    ideaBean.noteType = !isOpen ? 2 : 1;
                }

                // Resetting style to now also moves the note to the end of the next export and
                // changes its printed date.
                targetNote.style = System.currentTimeMillis();
                targetNote.remark = editedRemark;
                adapter.update(selectedPosition, targetNote);
                adapter.notifyDataSetChanged();
                listView.setSelection(selectedPosition);

                // Highlights first fetch the stored note id by their start and end positions, then
                // update by position. Every other note is cast to PercentIdeaBean and updated
                // through the idea DAO.
                if (targetNote instanceof BookHighLight) {
                    BookHighLight highLight = (BookHighLight) targetNote;
                    if (highLight.mIdea != null) {
                        highLight.mIdea.notesId = DBAdapter.getInstance().queryNoteIdByUnique(highLight.positionS, highLight.positionE);
                    }
                    DBAdapter.getInstance().updateHighLightByPostion(highLight, false);
                } else {
                    IdeaDbManager.getIdeaDao().update((PercentIdeaBean) targetNote);
                }

                // The backup is tagged with the device brand followed by the model number.
                CloudSyncManager.getInstance().backupBookNotes(mPresenter.noteBook, targetNote, DeviceInfor.mBrand + DeviceInfor.mModelNumber);
            }
        }
    }

    @Override
    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        handleNoteEditResult(resultCode, data);
    }

    /**
     * Every toolbar menu item opens the export dialog for the presenter's noteDetail.
     */
    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        showExportDialog(mPresenter.noteDetail);
        return super.onToolMenuItemClick(item);
    }
}
