/*
 * Activity that creates a book list in one of two modes, chosen by an intent extra. In the auto
 * mode the user types a name or taps a local shelf folder, and createBookList sends the title with
 * the folder's stored book ids to the list service. Outcomes come back through CreateCallback,
 * which hands them to a ResultCallback. Error codes 31213 to 31220 are shown inline, either under
 * the input or on the folder row through createItems, which the folder adapter reads while
 * drawing. The submitting flag blocks further create requests once one is sent, and an error
 * clears it.
 */
package com.torbedor.iReader.online.ui.booklist;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.booklist.DialogVisibilityHelper;
import com.dj.cihuai.booklist.ResponseData;
import com.dj.cihuai.track.FloatClickTracker;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.UiUtil;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 创建书单
 */
public class ActivityBookListCreater extends ActivityBase {
    /**
     * Intent and saved-state key that holds TYPE_AUTO or TYPE_REQUEST; any other value finishes
     * the activity in onCreate.
     */
    public static final String KEY_CREATE_TYPE = "CreateType";
    /**
     * 自动创建
     */
    public static final int TYPE_AUTO = 0;
    /**
     * 请求创建
     */
    public static final int TYPE_REQUEST = 1;

    private PlayTrendsView loadingView;
    private int createType;
    private View createBookListView;
    private View autoCreateView;
    /**
     * Package-visible so the adapter and its click listener can read folder names back through
     * getAdapter().
     */
    ListView folderList;
    private View emptyAutoView;
    private TextView filterPromptView;

    private EditText inputView;
    private View clearView;
    private TextView submitView;

    private View requestBookListView;
    private EditText bookListNameInput;
    private EditText descriptionInput;
    private TextView requestSubmitView;

    /**
     * Local shelf class names, one per folder row; it stays empty when the database returns null
     * or an empty list, and then the empty auto view is shown.
     */
    String[] classifyNames = new String[0];
    private String title = "";

    /**
     * Per-row prompt and update state for the folder list; null until the adapter's getCount first
     * runs.
     */
    ArrayList<BookListItem> createItems = null;

    /**
     * Marks one folder row. position identifies the row, a promptPosition equal to it shows
     * promptText under the row, and an updatePosition equal to it turns the button into an update
     * button. A value of -1 matches no row.
     */
    public class BookListItem {
        int promptPosition = -1;
        int updatePosition = -1;
        String promptText = APP.getString(R.string.booklist_detail_filter_prompt);
        int position = -1;

        @Override
        public boolean equals(Object o) {
            BookListItem other = (BookListItem) o;
            if (position == other.position) {
                return true;
            }
            return false;
        }
    }

    /**
     * Stores msg as the inline error for a folder row, switches that row to the update label and
     * redraws the list. createItems must be non-null, which the adapter's getCount ensures.
     */
    final void updateItem(String msg, int position) {
        BaseAdapter adapter = (BaseAdapter) folderList.getAdapter();

        BookListItem bookListItem = new BookListItem();
        bookListItem.promptText = msg;
        bookListItem.position = position;
        bookListItem.updatePosition = position;
        bookListItem.promptPosition = position;

        // Remove then add replaces an existing item for this row; for example, a second error on
        // row 2 replaces the first message.
        createItems.remove(bookListItem);
        createItems.add(bookListItem);

        adapter.notifyDataSetChanged();
    }

    /**
     * Shows an inline error text and makes the view visible; afterTextChanged hides
     * filterPromptView again when the user edits the input.
     */
    final void showText(TextView view, String text) {
        if (view != null) {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set when a create request is sent, and cleared by CreateCallback on error; createBookList
     * returns early while it is true.
     */
    boolean submitting = false;

    /**
     * Outcome hook for one request; CreateCallback calls it on the main thread. onError is not
     * called for code 0 with the network-error message, which is shown as a toast instead.
     */
    interface ResultCallback {
        void onSucess();

        void onError(int code, String msg);
    }

    /**
     * Request mode: sends the typed name and description with no books, using list type 2, where
     * createBookList uses 1.
     */
    private void requestCreateBookList(String name, String desc) {
        String[] books = new String[0];
        DialogVisibilityHelper.getInstance().createList(2, name, desc, books, new DialogVisibilityHelper.CreateListener() {
            @Override
            public void onCreateSuccess(ResponseData<Integer> response) {
            }

            @Override
            public void onCreateError(int code, String msg) {
            }
        });
    }

    /**
     * 网络请求 不能点过快
     */
    final void createBookList(String title, String categoryName, boolean fromLocal, ResultCallback resultCallback) {
        // A local create needs the shelf's book ids for categoryName, and a null or empty result
        // shows a toast and sends nothing. A create from a typed name sends an empty array.
        String[] books = new String[0];
        if (fromLocal) {
            books = DBAdapter.getInstance().queryStoreBookIdsByClass(categoryName);
            if (books == null || books.length == 0) {
                APP.showToast(R.string.book_list__general__local_book_can_not_create_book_list);
                return;
            }
        }
        APP.showProgressDialog(getResources().getString(R.string.bksh_dialog_processing));
        // While a request is pending, a further call returns here after the dialog call above;
        // CreateCallback hides the dialog when the pending request ends.
        if (submitting) return;
        if (!fromLocal) {
            // Only creates from typed names are logged as this event.
            BEvent.event("hBklist_submit");
        }
        submitting = true;
        // Uses type 1 with an empty description; the callback carries fromLocal and title, so the
        // success path can choose the next screen and pass the title on.
        DialogVisibilityHelper.getInstance().createList(1, title, "", books, new ActivityBookListCreater$CreateCallback(this, resultCallback, fromLocal, title));
    }

    /**
     * 关闭当前页面
     */
    private void closeActivity() {
        finish();
    }

    @Override
    public void assembleToolbar() {
        // Sets the title and adds a PlayTrendsView to the toolbar, sized from dimension resources,
        // coloured from resources and the theme, and padded evenly on all sides.
        mToolbar.setTitle(R.string.book_list_add_to_book_list_dialog__create_new);

        loadingView = new PlayTrendsView(this);
        loadingView.setViewCustom(
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad),
                getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        loadingView.setApplyTheme(false);
        loadingView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        loadingView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int padding = (int) getResources().getDimension(R.dimen.play_icon_padding);
        loadingView.setPadding(padding, padding, padding, padding);
        mToolbar.addCustomView(loadingView);
        FloatClickTracker.track(loadingView);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", true);
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra gives -1, which lets saved state supply the type; Bundle.getInt
            // returns 0 for an absent key, which selects TYPE_AUTO. A null intent leaves the field
            // at 0, which is also TYPE_AUTO.
            createType = intent.getIntExtra(KEY_CREATE_TYPE, -1);
        }
        if (createType == -1 && savedInstanceState != null) {
            createType = savedInstanceState.getInt(KEY_CREATE_TYPE);
        }

        setContentView(R.layout.book_list__create_book_list_view);
        LinkedList<String> names = DBAdapter.getInstance().queryAllClassfy();
        if (names != null && !names.isEmpty()) {
            classifyNames = names.toArray(new String[0]);
        }
        // With no folders the soft keyboard opens with the screen, and with folders it starts
        // hidden; in both cases the window pans rather than resizes.
        if (classifyNames.length == 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        createBookListView = findViewById(R.id.book_list__create_book_list_view__create_book_list);
        inputView = (EditText) createBookListView.findViewById(R.id.book_list__create_manipulative__input_view);
        inputView.addTextChangedListener(inputWatcher);
        // The keyboard's Done action runs the same check and create as the submit button: trimmed
        // empty input gets a toast, and otherwise the keyboard hides and a list named by the input
        // is created.
        inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    String input = inputView.getText().toString().trim();
                    if (TextUtils.isEmpty(input)) {
                        APP.showToast(R.string.book_list_general__input_null);
                        // Returning true consumes the Done action in both branches; other actions
                        // return false and keep the default handling.
                        return true;
                    } else {
                        UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, inputView);
                        createBookList(input, input, false, new ResultCallback() {
                            @Override
                            public void onSucess() {
                            }

                            @Override
                            public void onError(int code, String msg) {
                                // Codes 31213 to 31220 go to the prompt under the input; other
                                // codes, for example 500, become a toast.
                                if (code >= 31213 && code <= 31220) {
                                    showText(filterPromptView, msg);
                                } else {
                                    APP.showToast(msg);
                                }
                            }
                        });
                        return true;
                    }
                }
                return false;
            }
        });
        // The base activity's gesture handling is off while a finger is down on the input and back
        // on when it lifts; returning false lets the EditText handle the touch as usual.
        inputView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        setGuestureEnable(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        setGuestureEnable(true);
                        break;
                }
                return false;
            }
        });
        clearView = createBookListView.findViewById(R.id.book_list__create_manipulative__clear_view);
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                inputView.setText("");
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        filterPromptView = (TextView) createBookListView.findViewById(R.id.booklist_filter_prompt_create_booklist);
        submitView = (TextView) createBookListView.findViewById(R.id.book_list__create_manipulative__submit_view);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Same flow as the Done action above, with the click tracked on every path.
                String input = inputView.getText().toString().trim();
                if (TextUtils.isEmpty(input)) {
                    APP.showToast(R.string.book_list_general__input_null);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                } else {
                    UiUtil.hideVirtualKeyboard(ActivityBookListCreater.this, inputView);
                    createBookList(input, input, false, new ResultCallback() {
                        @Override
                        public void onSucess() {
                        }

                        @Override
                        public void onError(int code, String msg) {
                            if (code >= 31213 && code <= 31220) {
                                showText(filterPromptView, msg);
                            } else {
                                APP.showToast(msg);
                            }
                        }
                    });
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        autoCreateView = findViewById(R.id.book_list__create_book_list_view__create_auto);
        emptyAutoView = findViewById(R.id.book_list__create_book_list_view__create_auto_empty);

        folderList = (ListView) createBookListView.findViewById(R.id.book_list__create_book_list_view__folder_list);
        // Tapping a row creates a list from that folder directly, and errors in the inline range
        // mark the row through updateItem.
        folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                if (Device.getNetType() == -1) {
                    APP.showToast(R.string.tip_net_error);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                // Reading through the adapter gives null past the end of classifyNames, and
                // isEmpty treats null like an empty name, so the handler stops.
                String folderName = (String) ((BaseAdapter) folderList.getAdapter()).getItem(position);
                if (TextUtils.isEmpty(folderName)) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }

                createBookList(folderName, folderName, true, new ResultCallback() {
                    @Override
                    public void onSucess() {
                    }

                    @Override
                    public void onError(int code, String msg) {
                        if (code >= 31213 && code <= 31220) {
                            updateItem(msg, position);
                        } else {
                            APP.showToast(msg);
                        }
                    }
                });
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        folderList.setAdapter(new ActivityBookListCreater$FolderAdapter(this));

        requestBookListView = findViewById(R.id.book_list__create_book_list_view__request_book_list);
        bookListNameInput = (EditText) requestBookListView.findViewById(R.id.book_list__request_book_list_view__name_input_view);
        descriptionInput = (EditText) requestBookListView.findViewById(R.id.book_list__request_book_list_view__description_input_view);
        requestSubmitView = (TextView) requestBookListView.findViewById(R.id.book_list__request_book_list_view__submit);
        requestSubmitView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                requestCreateBookList(bookListNameInput.getText().toString(), descriptionInput.getText().toString());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        requestBookListView.findViewById(R.id.book_list__request_book_list_view__cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Visibility is chosen once here. Auto shows the create view with the folder area, or the
        // empty view when there are no folders; request shows the request form; any other type
        // closes the screen.
        switch (createType) {
            case TYPE_AUTO:
                createBookListView.setVisibility(View.VISIBLE);
                autoCreateView.setVisibility(View.VISIBLE);
                emptyAutoView.setVisibility(View.GONE);
                if (classifyNames.length == 0) {
                    autoCreateView.setVisibility(View.GONE);
                    emptyAutoView.setVisibility(View.VISIBLE);
                }
                break;
            case TYPE_REQUEST:
                requestBookListView.setVisibility(View.VISIBLE);
                break;
            default:
                finish();
                break;
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onCreate", false);
    }

    /**
     * Keeps the clear button in step with the input, hidden when empty and visible otherwise; any
     * edit also hides an inline error that is showing.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The watcher is attached before clearView is looked up in onCreate, so a change in
            // between finds it null and returns here.
            if (clearView == null) return;
            if (s.length() == 0) {
                clearView.setVisibility(View.GONE);
            } else {
                clearView.setVisibility(View.VISIBLE);
            }
            if (filterPromptView != null && filterPromptView.getVisibility() == View.VISIBLE) {
                filterPromptView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onStart() {
        // Each lifecycle override wraps its super call in paired start and end trace calls that
        // name the class and the method.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onStart", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onRestart", false);
    }

    @Override
    public void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", true);
        super.onResume();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onResume", false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.ActivityBookListCreater", "onWindowFocusChanged",
                true);
        super.onWindowFocusChanged(hasFocus);
    }
}
