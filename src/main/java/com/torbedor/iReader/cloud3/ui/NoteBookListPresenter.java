/*
 * Loads one book's cloud notes into BookNoteListFragment, deletes single notes on request, and
 * reports the outcome when the screen closes. onCreate takes the book id from the fragment
 * arguments, and onViewCreated calls loadNoteBook. loadNoteBook shows a cancellable progress
 * dialog and, after 800 ms, asks CloudSyncManager to restore the book. loadCallback then hands the
 * result to the view on the view's handler. deleteNote and setResult share the deleted flag and
 * deleteCount, so the caller learns whether notes were removed and how many.
 */
package com.torbedor.iReader.cloud3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dj.cihuai.R;
import com.dj.cihuai.cloudsync.CloudSyncManager;
import com.dj.cihuai.cloudsync.CloudTask;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cloud3.vo.CloudBookBean;
import com.torbedor.iReader.cloud3.vo.NoteBook;
import com.torbedor.iReader.cloud3.vo.ResultCallback;
import com.torbedor.iReader.idea.bean.LocalIdeaBean;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.io.Serializable;
import java.util.ArrayList;

public class NoteBookListPresenter extends FragmentPresenter<BookNoteListFragment> {

    /**
     * Holds the CloudBookBean from the last successful load and is null until then.
     */
    public CloudBookBean noteDetail;
    /**
     * Either passed in through the arguments or built by fillNoteBook after a load. deleteNote
     * reads its mUnique, so it must be set before any delete.
     */
    public NoteBook noteBook = null;
    // 笔记详情请求需要的bookId，参数带有NoteBook时取其mUnique，否则取BookUuid
    public String bookUuid = "";
    public String bookName;

    /**
     * deleted and deleteCount change only on confirmed deletes, and setResult reports them as
     * ActionDel and DelCount.
     */
    private boolean deleted = false;
    private int deleteCount = 0;

    /**
     * Kept so that cancelling the progress dialog can stop the in-flight restore request. It stays
     * null until loadRunnable runs.
     */
    private CloudTask request;

    static final String SUPPORT_ENTRANCE_KEY = "supportEntrance";

    static final String MAX_COUNT_KEY = "maxCount";

    public NoteBookListPresenter( BookNoteListFragment baseView ) {
        super( baseView );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // A "NoteBook" argument takes precedence. Otherwise Bundle.getString yields null when
        // BookUuid is absent. With no arguments at all, bookUuid stays "" and bookName stays null.
        Bundle args = getView().getArguments();
        if (args != null) {
            Serializable s = args.getSerializable( "NoteBook" );
            if (s != null) {
                noteBook = (NoteBook) s;
                bookUuid = noteBook.mUnique;
                bookName = noteBook.mBookName;
            } else {
                bookUuid = args.getString( "BookUuid" );
            }
        }
    }

    @Override
    public void onViewCreated( View view, Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );
        loadNoteBook();
    }

    /**
     * Builds a NoteBook summary from noteDetail when none was passed in. markList counts 0 when it
     * is null. The note count is the highlight list size minus one, or 0 when the list is null or
     * empty, so 5 entries give 4 notes.
     */
    private void fillNoteBook() {
        noteBook = new NoteBook();
        noteBook.mUnique = bookUuid;
        noteBook.mBookName = noteDetail.bookName;
        noteBook.mBookType = noteDetail.bookType;
        noteBook.mLastUpdateTime = noteDetail.lastUpdateTime;
        noteBook.mMarknums = noteDetail.markList == null ? 0
                : noteDetail.markList.size();
        noteBook.mNotenums = noteDetail.highLightList == null
                || noteDetail.highLightList.size() <= 0 ? 0
                : noteDetail.highLightList.size() - 1;
        noteBook.mReadpercent = noteDetail.readPercent;
        noteBook.mReadpostion = noteDetail.readPosition;
    }

    public void loadNoteBook() {
        // Returns without loading when the view or its handler is missing, because the delayed
        // load is posted to that handler.
        if (getView() == null || getView().getHandler() == null) {
            return;
        }

        APP.showProgressDialog( APP.getString( R.string.cloud_load_my_notebook ),
          new APP.OnDialogEventListener() {
              @Override
              public void onCancel( Object from ) {
                  if (!isViewAttached()) {
                      return;
                  }

                  // A cancel within the 800 ms delay removes the pending loadRunnable, so no
                  // request is sent. A later cancel stops the stored request and clears it.
                  getView().getHandler().removeCallbacks( loadRunnable );
                  if (request != null) {
                      request.cancel();
                      request = null;
                  }
              }
          }, null );

        getView().getHandler().postDelayed( loadRunnable, 800 );
    }

    private ResultCallback loadCallback = new ResultCallback() {
        @Override
        public void onError( int error ) {
            APP.showToast( R.string.tip_net_error );
            APP.hideProgressDialog();
            if (isViewAttached()) {
                getView().getHandler()
                  .post( new Runnable() {
                      @Override
                      public void run() {
                          getView().showNetError();
                      }
                  } );
            }
        }

        @Override
        public void onFinish( ArrayList datas ) {
            APP.hideProgressDialog();
            if (isViewAttached()) {
                getView().getHandler().post( new Runnable() {
                    @Override
                    public void run() {
                        // Only the first element of the result is read, as a CloudBookBean.
                        // Posting to the view's handler runs this update on that handler's thread.
                        noteDetail = (CloudBookBean) datas.get( 0 );
                        if (noteBook == null) {
                            fillNoteBook();
                        }
                        getView().updateNotes( noteDetail );
                    }
                } );
            }
        }
    };

    private Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // restoreBookById returns a CloudTask, which is stored in request so that onCancel can
            // stop it.
            request = CloudSyncManager.getInstance()
              .restoreBookById( bookUuid, loadCallback );
        }
    };

    public void deleteNote( final LocalIdeaBean idea ) {
        final String unique = idea.getUnique();
        // deleteBooks takes a list of ids, and this list holds only the one note's unique id.
        final ArrayList ids = new ArrayList();
        ids.add( unique );
        APP.showDialog( APP.getString( R.string.notes_delete ),
          APP.getString( R.string.cloud_my_notebook_delete ), new IDefaultFooterListener() {
              @Override
              public void onEvent( int which, Object obj ) {
                  // Only dialog event 11 starts the delete; other events close the dialog without
                  // action.
                  if (which == 11) {
                      // 划线删除类型为2，其余为3
                      int type =
                        idea instanceof BookHighLight ? 2
                          : 3;
                      CloudSyncManager.getInstance()
                        .deleteBooks( type, noteBook.mUnique, ids, new ResultCallback() {
                            @Override
                            public void onError( int error ) {
                                APP.showToast( R.string.tip_net_error );
                                APP.hideProgressDialog();
                            }

                            @Override
                            public void onFinish( ArrayList datas ) {
                                // The flag, the counter and the list change only when the view is
                                // still attached as the result arrives.
                                if (isViewAttached()) {
                                    APP.showToast( R.string.delete_bookNote_SUCC );
                                    deleted = true;
                                    deleteCount++;
                                    getView().removeNoteWithAnimation( idea );
                                    APP.hideProgressDialog();
                                }
                            }
                        } );
                  }
              }
          } );
    }

    /**
     * Builds the result Intent with the NoteBook when one is known, plus BookUuid, ActionDel and
     * DelCount, and returns it with result code 5. Does nothing when the view is detached.
     */
    public void setResult() {
        if (isViewAttached()) {
            Intent intent = new Intent();
            if (noteBook != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable( "NoteBook", noteBook );
                intent.putExtras( bundle );
            }
            intent.putExtra( "BookUuid", bookUuid );
            intent.putExtra( "ActionDel", deleted );
            LOG.D( "YY", ""+deleteCount );
            intent.putExtra( "DelCount", deleteCount );
            getView().setResult( 5, intent );
        }
    }
}
