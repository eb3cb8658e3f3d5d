/*
 * Shows the comments of one book list as a paged list, fetching each page through BooklistApi and
 * parsing the JSON reply into CommentItem rows for CommentAdapter. The list id, name and canAdd
 * flag come from the launching Intent in onCreate and feed the adapter, the replenish container
 * and the page requests. totalCount, inherited from the base class, is set from each page reply,
 * lowered when a comment is deleted here or on a detail screen, and handed back to the caller as
 * "commentCount" in finish. Results from child screens are routed in onActivityResult, either to
 * the replenish container or to update and remove adapter rows.
 */
package com.torbedor.iReader.online.ui.booklist.Comment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.dj.cihuai.R;
import com.dj.cihuai.tracker.FloatClickTracker;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.online.ui.booklist.detail.AbsActivityDetailLoadMore;
import com.torbedor.iReader.online.ui.booklist.detail.BookListAdapter;
import com.torbedor.iReader.online.ui.booklist.detail.ViewCenterDrawableTV;
import com.torbedor.iReader.online.ui.booklist.detail.ViewReplenishContainer;
import com.torbedor.iReader.online.ui.booklist.detail.BooklistApi;
import com.torbedor.iReader.online.ui.booklist.detail.BookListParser;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.ui.view.widget.PlayTrendsView;
import com.torbedor.net.OnHttpsEventListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityComment extends AbsActivityDetailLoadMore {
    private ViewReplenishContainer replenishContainer;
    private CommentAdapter commentAdapter;
    private ViewCenterDrawableTV emptyView;
    private String bookListName;
    private String canAdd;

    /**
     * Key names for the fields of a comment JSON object.
     */
    public class CommentKeys {
        public static final String AGREE = "agree";
        public static final String ID = "id";
        public static final String REPLY = "reply";
        public static final String REPLY_ALL = "reply_all";
        public static final String CONTENT = "content";
        public static final String PARENT = "parent";
        public static final String USER_NICK = "user_nick";
        public static final String USER_NAME = "user_name";
        public static final String AVATAR = "avatar";
        public static final String AVATAR_FRAME = "avatarFrame";
        public static final String TIME = "time";
        public static final String ADDITION_BOOKS = "addition_books";
        public static final String TITLE = "title";
    }

    /**
     * Only switches to the empty view when the count drops to zero or below; it never switches the
     * list back on, since a rising count is handled in onDataLoaded.
     */
    private void updateEmptyState(){
       if(totalCount<=0){
           listView.setVisibility(View.GONE);
           emptyView.setVisibility(View.VISIBLE);
           onEmptyData();
       }
    }

    @Override
    public void assembleToolbar() {
        this.mToolbar.setTitle(APP.getString(R.string.booklist_detail_comment));
        this.mToolbar.setTitleCentered(true);
        // The play-trends view is sized from three dimensions, uses a fixed animation color and
        // takes its tint from the current theme instead of applying the theme itself.
        this.playTrendsView = new PlayTrendsView(this);
        this.playTrendsView.setViewCustom(getResources().getDimensionPixelSize(R.dimen.audio_play_trend_long), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_itempad), getResources().getDimensionPixelSize(R.dimen.audio_play_trend_item_width_bookshelf));
        this.playTrendsView.setApplyTheme(false);
        this.playTrendsView.setAnimColor(getResources().getColor(R.color.color_dark_text_secondary));
        this.playTrendsView.setColorFilter(ThemeManager.getInstance().getColor(R.color.theme_big_title_color));
        int dimension = (int) getResources().getDimension(R.dimen.play_icon_padding);
        this.playTrendsView.setPadding(dimension, dimension, dimension, dimension);
        this.mToolbar.addTrendsView(this.playTrendsView);
        FloatClickTracker.attachPlayTrendsView(this.playTrendsView);
    }

    /**
     * Lowers the shared count by one and shows the empty view if that was the last comment.
     */
    public void decreaseCommentCount() {
        this.totalCount--;
        updateEmptyState();
    }

    @Override
    public void finish() {
        // The final count travels back in the result so the screen that opened this one can show
        // it without reloading.
        Intent intent = new Intent();
        intent.putExtra("commentCount", this.totalCount);
        setResult(-1, intent);
        super.finish();
    }

    @Override
    protected void requestComments(int page, OnHttpsEventListener listener) {
        // Each page is requested by list id and page number; the reply arrives through the
        // listener and ends up in onDataLoaded.
        new BooklistApi().getCommentList(this.bookListId, page, listener);
    }

    @Override
    protected BookListAdapter createAdapter() {
        // canAdd and bookListName must already be read from the Intent here, which onCreate does
        // before calling super.onCreate.
        this.commentAdapter = new CommentAdapter(this, null, this.bookListId, this.bookListName,this.canAdd);
        return this.commentAdapter;
    }

    @Override
    protected void onDataRefresh() {
        super.onDataRefresh();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.booklist_comment);
        this.replenishContainer = (ViewReplenishContainer) findViewById(R.id.replenish_container_ll);
        this.emptyView = (ViewCenterDrawableTV) findViewById(R.id.comment_default_tv);
        // A case-insensitive "yes" shows the replenish area; any other value, including a missing
        // extra, hides it.
        if("yes".equalsIgnoreCase(canAdd)){
            this.replenishContainer.setReplenishVisibility(0);
        }else{
            this.replenishContainer.setReplenishVisibility(8);
        }
    }

    @Override
    protected void onDataLoaded(Object data) {
        // Expects the raw reply as a JSON string; anything else, a missing body or bad JSON
        // throws, and the catch below leaves the screen as it was.
        if (data != null) {
            String jSONString = (String) data;
            try {
                JSONObject jSONObject = new JSONObject(jSONString);
                JSONArray jSONArray = new JSONArray();
                // Only a msg of "OK", in any case, is used; other replies change nothing.
                if ("OK".equalsIgnoreCase(jSONObject.getString("msg"))) {
                    JSONObject bodyObj = jSONObject.optJSONObject("body");
                    // The server count replaces the local one on every page, so the empty-state
                    // check works from the latest total.
                    this.totalCount = bodyObj.optInt("count");
                    jSONArray = bodyObj.optJSONArray("list");
                    if (jSONArray != null) {
                        if (jSONArray.length() == 0) {
                            // Visibility changes are posted with runOnUiThread, so this method can
                            // be reached from a thread that may not touch views.
                            runOnUiThread(() -> {
                                listView.setVisibility(View.GONE);
                                emptyView.setVisibility(View.VISIBLE);
                                onEmptyData();
                            });
                        } else {
                            runOnUiThread(() -> {
                                listView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            });
                            // For a reply like {"msg":"ok","body":{"count":3,"list":[three
                            // comments]}} totalCount becomes 3, three rows are appended and
                            // onPageLoaded(3) is reported to the base class.
                            ArrayList<CommentItem> commentItems = BookListParser.parseCommentList(jSONArray);
                            if (commentItems != null) {
                                addData(commentItems);
                                onPageLoaded(commentItems.size());
                            }
                        }
                    }
                }
            } catch (Exception unused) {
            }
        }
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        // Result code 1 from any child screen is passed to the replenish container before the
        // request code is checked.
        if (i2 == 1) {
            this.replenishContainer.handleReplenishResult(intent);
        }
        switch (i) {
            case 4356:
                if (intent != null) {
                    if (intent == null) {
                        break;
                    } else {
                        // The detail screen returns the id of the comment it showed, and
                        // "isDelete" as the string "true" when it was deleted there.
                        String stringExtra = intent.getStringExtra("commentId");

                        String stringExtra2 = intent.getStringExtra("isDelete");
                        ArrayList<CommentItem> commentItems = this.commentAdapter.getDataList();
                        if (commentItems != null) {
                            int i3 = -1;
                            int i4 = 0;
                            // Linear search for the row with the returned id; i3 stays -1 when no
                            // row matches and the list is then left untouched.
                            while (i4 < commentItems.size()) {
                                if (stringExtra.equals(commentItems.get(i4).id)) {
                                    i3 = i4;
                                    break;
                                }
                                i4++;
                            }
                            if (-1 != i3) {
                                // With ids [a, b, c] and commentId b deleted, index 1 is removed
                                // and a count of 3 becomes 2; otherwise the row takes the returned
                                // like state and reply count, each 0 when absent.
                                if ("true".equals(stringExtra2)) {
                                    this.totalCount--;
                                    commentItems.remove(i3);
                                } else {
                                    CommentItem commentItem = commentItems.get(i3);
                                    int intExtra = intent.getIntExtra("commentCount", 0);
                                    commentItem.doLike = intent.getIntExtra("doLike", 0);
                                    commentItem.commentCount = intExtra;
                                }
                                BaseAdapter baseAdapter = this.commentAdapter;
                                if (baseAdapter != null) {
                                    baseAdapter.notifyDataSetChanged();
                                }
                                // Runs after the adapter refresh so that removing the last row
                                // switches to the empty view.
                                updateEmptyState();
                            }
                        }
                    }
                }
                break;
            case 28672:
                // The replenish container is told whether the request screen reported success (-1)
                // or not.
                if (i2 == -1) {
                    this.replenishContainer.handleRequestResult(true);
                    break;
                } else {
                    this.replenishContainer.handleRequestResult(false);
                    break;
                }
        }
        // The base class handles the result after this class has applied its own changes.
        super.onActivityResult(i, i2, intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The ActivityAgent trace calls wrap each lifecycle method with start (true) and end
        // (false) marks under this class name.
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onCreate", true);
        Intent intent = getIntent();
        // The extras are read before super.onCreate so that they are already set if the base class
        // builds the views or adapter during that call.
        this.bookListId = intent.getStringExtra("bookListId");

        this.bookListName = intent.getStringExtra("bookListName");
        this.canAdd=intent.getStringExtra("canAdd");

        super.onCreate(bundle);
        // replenishContainer is assigned only in initViews, so this line relies on that having run
        // during super.onCreate.
        this.replenishContainer.setBookListInfo(this.bookListId,this.bookListName);
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onCreate", false);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean z) {
        super.onCustomMultiWindowChanged(z);
        // The lifecycle forwards below check for null because the container exists only after
        // initViews has run.
        ViewReplenishContainer viewReplenishContainer = this.replenishContainer;
        if (viewReplenishContainer != null) {
            viewReplenishContainer.onMultiWindowChanged(z);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ViewReplenishContainer viewReplenishContainer = this.replenishContainer;
        if (viewReplenishContainer != null) {
            viewReplenishContainer.onPause();
        }
    }

    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onResume", true);
        super.onResume();
        ViewReplenishContainer viewReplenishContainer = this.replenishContainer;
        if (viewReplenishContainer != null) {
            viewReplenishContainer.onResume();
        }
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onResume", false);
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onRestart", true);
        super.onRestart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onRestart", false);
    }

    @Override
    public void onStart() {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onStart", true);
        super.onStart();
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onStart", false);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        ActivityAgent.onTrace("com.torbedor.iReader.online.ui.booklist.Comment.ActivityComment", "onWindowFocusChanged", true);
        super.onWindowFocusChanged(z);
    }
}
