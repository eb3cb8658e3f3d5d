/*
 * Shows a bottom dialog that renders a reading excerpt, idea or comment as one or more share cards
 * in a ViewPager and hands the chosen card to UIShare. The constructor inflates the layout, reads
 * the Bundle built by buildShareBundle, and creates pages lazily in getShareViews, which also
 * starts the cover load that later fills every page through updateCoverBitmap. Public show() and
 * dismiss() route through ShareCardDialogProxy, while doShow() and dismissDialog() do the real
 * Dialog work. For note-type ideas, doShow first posts the note text for a server check and shows
 * the dialog only after onNoteChecked calls show() again. buildShareRequest renders an off-screen
 * copy of the current page whose image becomes the shared picture.
 */
package com.torbedor.iReader.Platform.Share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dj.cihuai.R;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.DialogVisibilityHelper;
import com.torbedor.iReader.Platform.SharePageView;
import com.torbedor.iReader.View.box.NightShadowImageView;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.QRcodeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.DashTextView;
import com.torbedor.iReader.ui.view.MultiShapeView;
import com.torbedor.iReader.ui.view.StarView;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.widget.BitmapBlurUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Implements the tab listener so that tapping a tab pages the ViewPager, while a page change in
 * turn selects the matching tab.
 */
public class UIShareCard extends Dialog implements ShareTabView.OnTabSelectListener {

    public static final String KEY_BOOK_NAME = "BookName";
    public static final String KEY_DIGEST = "Digest";
    public static final String KEY_IDEA = "Idea";
    public static final String KEY_IDEA_TYPE = "IdeaType";
    public static final String KEY_BOOK_ID = "BookId";
    public static final String KEY_BOOK_URL = "BookUrl";
    public static final String KEY_IMAGE_URL = "ImageUrl";
    public static final String KEY_AUTHOR = "Author";
    public static final String KEY_TITLE = "Title";
    public static final String KEY_CHAPTER_ID = "ChapterId";

    public static final String KEY_VOTE_NUM = "VoteNum";
    /**
     * Value of the response "body" field that means the note passed the server check; any other
     * body hides the note text.
     */
    private static final int NOTE_CHECK_PASSED = 1;
    /**
     * Remote cover URL from the bundle, used to derive a cache path when no local imagePath is
     * given and as the download source.
     */
    private String imageUrl;
    public static final String KEY_IMAGE_PATH = "ImagePath";
    private int gravity;
    private String bookName;
    private String imagePath;
    private int ideaType;
    private String author;
    /**
     * 自定义布局空间集合
     */
    List<View> shareViews;
    private String digest;
    private ShareTabView shareTabView;
    private TextView cancelButton;
    private TextView shareButton;
    /**
     * HTML-parsed form of ideaText; when set, setIdeaText shows it instead of the raw string.
     */
    private CharSequence ideaSpanned;
    @SuppressWarnings("unused")
    private boolean coverLoaded = true;
    /**
     * True when the bundle's idea type is 2, meaning the idea text is a user note that must pass
     * the server check before it appears on the cards.
     */
    boolean ideaFromNote = false;
    /**
     * Set to true as soon as a check request starts, so the show() that follows a reply is not
     * blocked again; reset to false on failure.
     */
    private boolean noteCheckPassed = false;
    /**
     * Local file path of the shared picture, taken from the request built by buildShareRequest;
     * updateCoverBitmap writes the rendered card there once the cover arrives.
     */
    private String shareImageUrl;
    private ShareContentType contentType;
    private boolean nightMode;
    private String noteText;
    Activity activity;
    private int animationRes;
    private String bookId;
    private String ideaText;
    private Bundle shareBundle;
    private ShareAdapter shareAdapter;
    LinearLayout shareButtonLayout;
    FrameLayout rootLayout;
    private ShareCardController shareController;
    /**
     * First QR bitmap generated; createQrBitmap returns it for every later page instead of
     * building a new one.
     */
    private Bitmap qrCodeBitmap;
    private int shareSource;
    /**
     * Off-screen page rendered for the share request, separate from the pages visible in the
     * ViewPager.
     */
    private SharePageView shareCardPage;
    ViewPager viewPager;
    /**
     * True while a note-check request is in flight; the share button refuses to open the share
     * panel until it clears.
     */
    private boolean noteChecking = false;

    public enum ShareContentType {
        SHARE_TYPE_IDEA, SHARE_TYPE_COMMENT
    }

    /**
     * Uses a dim-enabled dialog style, bottom gravity and the menu animation; all views and pages
     * are built here, so the bundle must already hold its keys.
     */
    public UIShareCard(Activity ctx, int shareSource, ShareCardController shareController, Bundle shareBundle, ShareContentType contentType) {
        super(ctx, R.style.DialogYesDimEnabled);
        activity = ctx;
        this.animationRes = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.shareSource = shareSource;
        this.shareController = shareController;
        this.shareBundle = shareBundle;
        this.contentType = contentType;
        initView(ctx);
    }

    @SuppressLint("InflateParams")
    private void initView(Context ctx) {
        FrameLayout customView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.share_card, null);
        setContentView(customView);
        rootLayout = customView;
        shareButtonLayout = customView.findViewById(R.id.share_btn_layout);
        shareTabView = customView.findViewById(R.id.share_book_tabhost);
        cancelButton = customView.findViewById(R.id.tv_cancel);
        shareButton = customView.findViewById(R.id.tv_share);
        viewPager = customView.findViewById(R.id.share_book_viewpager);
        // Keeps all four template pages alive so the guide overlay and cover updates can reach any
        // of them without re-creating views.
        viewPager.setOffscreenPageLimit(4);
        nightMode = ConfigMgr.getInstance().getGeneralConfig().mEnableNight;
        View v = customView.findViewById(R.id.view_shadow);
        // The shadow view is dropped in night mode.
        v.setVisibility(this.nightMode ? View.GONE : View.VISIBLE);
        // A null content type is treated as an idea share.
        if (contentType == null) {
            contentType = ShareContentType.SHARE_TYPE_IDEA;
        } else {
            if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                // Comment shares never show the picker UI; doShow sends the single page directly
                // to the share panel instead.
                rootLayout.setVisibility(View.GONE);
            }
        }
        // Fields must be parsed before the pages are built, because bindPage reads ideaText,
        // digest and the book details.
        parseBundle();
        setListeners();
        shareAdapter = new ShareAdapter(getShareViews());
        viewPager.setAdapter(shareAdapter);
    }

    /**
     * Packs share parameters under the KEY_ constants; every string except chapterId is replaced
     * by "" when null or empty, so readers such as loadCover can call methods on it without a null
     * check.
     */
    public static Bundle buildShareBundle(String title, String bookName, String bookId, String chapterId, String idea, String digest,
                                          String author, String bookUrl, String url, String imagePath, int voteNum, int ideaType) {
        Bundle paramsBundle = new Bundle();
        paramsBundle.putString(KEY_TITLE, STR.isEmptyNull(title) ? "" : title);
        paramsBundle.putString(KEY_BOOK_NAME, STR.isEmptyNull(bookName) ? "" : bookName);
        paramsBundle.putString(KEY_BOOK_ID, STR.isEmptyNull(bookId) ? "" : bookId);
        paramsBundle.putString(KEY_CHAPTER_ID, chapterId);
        paramsBundle.putString(KEY_IDEA, STR.isEmptyNull(idea) ? "" : idea);
        paramsBundle.putString(KEY_DIGEST, STR.isEmptyNull(digest) ? "" : digest);
        paramsBundle.putString(KEY_AUTHOR, STR.isEmptyNull(author) ? "" : author);
        paramsBundle.putString(KEY_BOOK_URL, STR.isEmptyNull(bookUrl) ? "" : bookUrl);
        paramsBundle.putString(KEY_IMAGE_URL, STR.isEmptyNull(url) ? "" : url);
        paramsBundle.putString(KEY_IMAGE_PATH, STR.isEmptyNull(imagePath) ? "" : imagePath);
        paramsBundle.putInt(KEY_VOTE_NUM, voteNum);
        paramsBundle.putInt(KEY_IDEA_TYPE, ideaType);
        return paramsBundle;
    }

    /**
     * Wires the tab bar, the cancel and share buttons and the page listener; every handler logs a
     * click event tagged with the current book.
     */
    private void setListeners() {
        shareTabView.setOnTabSelectListener(this);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "cancel_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                dismiss();
                // Besides closing the dialog, cancel releases the shared Share singleton's
                // resources.
                Share.getInstance().recycle();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "card_share";
                data.block_type = "window";
                data.block_name = "划线主题弹窗";
                Util.clickEvent(data);
                // A pending note check blocks sharing, because ideaText may still change once the
                // server replies.
                if (noteChecking) {
                    APP.showToast(R.string.share_note_is_checking);
                    return;
                }
                UIShare uiShare = new UIShare(activity);
                // Building the request renders the off-screen card for the page currently selected
                // in the pager.
                uiShare.setShareData(null, buildShareRequest());
                uiShare.show();
                uiShare.setOnShareListener(new UIShare.ShareActionListener() {
                    @Override
                    public void onShareSelected(int shareSource) {
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = bookName;
                        data.page_key = bookId;
                        data.cli_res_type = "share";
                        data.block_type = "window";
                        data.block_name = "分享弹窗";
                        ArrayMap<String, String> ext = new ArrayMap<>();
                        ext.put("share_type", ShareUtil.getShareType(shareSource));
                        data.ext = ext;
                        Util.clickEvent(data);
                        // Picking a share target closes this card picker as well.
                        UIShareCard.this.dismiss();
                    }

                    @Override
                    public void onCancel() {
                        EventMapData data = new EventMapData();
                        data.page_type = "reading";
                        data.page_name = bookName;
                        data.page_key = bookId;
                        data.cli_res_type = "cancel_share";
                        data.block_type = "window";
                        data.block_name = "分享弹窗";
                        Util.clickEvent(data);
                    }
                });
                ArrayMap<String, String> params = new ArrayMap<>();
                String chapterId = shareBundle.getString(KEY_CHAPTER_ID);
                params.put("bid", TextUtils.isEmpty(bookId) ? "" : bookId);
                params.put("cid", TextUtils.isEmpty(chapterId) ? "" : chapterId);
                // The event type is "pic" for comments, "shuzhai" when no idea text is shown and
                // "xiangfa" when it is; tpl_id is the selected page index 0 to 3.
                if (contentType != null && contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    params.put("type", "pic");
                } else {
                    params.put("type", TextUtils.isEmpty(ideaText) ? "shuzhai" : "xiangfa");
                }
                params.put("tpl_id", String.valueOf(viewPager.getCurrentItem()));
                BEvent.event("cpl_share", params);
            }
        });
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                EventMapData data = new EventMapData();
                data.page_type = "reading";
                data.page_name = bookName;
                data.page_key = bookId;
                data.cli_res_type = "line_theme";
                data.cli_res_id = String.valueOf(position);
                data.cli_res_name = "style-" + position;
                Util.clickEvent(data);
                // Keeps the tab bar in step with swipes; onTabSelected handles the opposite
                // direction.
                shareTabView.selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    /**
     * Joins non-empty key/value pairs as key=value&..., encoding each value with the one-argument
     * URLEncoder.encode, then strips the trailing '&'. For example, content "a b" and sign "x"
     * give "content=a+b&sign=x" in the map's iteration order, and an empty map or all-empty
     * entries give "".
     */
    private static String buildQueryString(Map<String, String> params) {

        StringBuilder sb = new StringBuilder(10);
        sb.setLength(0);

        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry == null) {
                continue;
            }
            String key = entry.getKey();
            String k = entry.getValue();

            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(k)) {
                continue;
            }

            sb.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
        }

        String result = sb.toString();

        // With no pairs there is no trailing '&' to remove, so return before taking the substring.
        if (result.length() < 1) {
            return "";
        }
        return result.substring(0, result.length() - 1);
    }

    /**
     * Builds the book's share link and shows its QR code in the given view with a 1dp light
     * border; without a usable bookId (empty or "0") the code encodes the bare base URL.
     */
    private void showQrCode(ImageView imageView, int position, boolean round) {
        StringBuilder shareURLSB = new StringBuilder(URL.URL_SHARE_BASE);
        if (!TextUtils.isEmpty(bookId) && !bookId.equals("0")) {
            shareURLSB.append("/share");
            shareURLSB.append("/");
            shareURLSB.append(bookId);
            shareURLSB.append("?shareUsr=");
            //用户名
            shareURLSB.append(Account.getInstance().getUserName());
            //是否是二维码标识
            shareURLSB.append("&isCode=1");
            //渠道标识
            shareURLSB.append("&logCa=share_show");
            //二维码来源ID
            shareURLSB.append("&p2=" + Device.CUSTOMER_ID);
        }
        String shareURL = shareURLSB.toString();
        // The cache file name is keyed by the URL's hash, so the same link reuses the same cached
        // image.
        String cachePath = PATH.getCacheDir() + shareURL.hashCode() + "_dr";
        int borderWidth = Util.dipToPixel(getContext(), 1);
        // The right padding is one pixel narrower than the other sides.
        imageView.setPadding(borderWidth, borderWidth, borderWidth - 1, borderWidth);
        imageView.setBackgroundColor(getContext().getResources().getColor(R.color.fcfcfc));
        imageView.setImageBitmap(createQrBitmap(shareURL, cachePath, position));
    }

    /**
     * 注释校验
     */
    private void requestNoteCheck() {
        // noteCheckPassed is raised before the request, so a successful reply's show() skips the
        // check; onNoteCheckFailed lowers it again.
        noteChecking = true;
        noteCheckPassed = true;
        String url = URL.appendURLParam(URL.URL_SHARE_NOTE_CHECK);
        ArrayMap<String, String> params = new ArrayMap<String, String>();
        params.put("content", noteText);
        BaseAccountHandler.addSignatureHash(params);
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int msgType, Object event, Object... objects) {
                // Any reply ends the in-flight state, even one that leads to neither handler.
                noteChecking = false;
                switch (msgType) {
                    // Message type 0 counts as a failure; type 5 carries the response text, which
                    // must parse to JSON with code 0 before its body is taken as the check result.
                    case 0:
                        onNoteCheckFailed();
                        return;
                    case 5:
                        if (event != null && event instanceof String) {
                            JSONObject jsonObject = JSON.parseObject((String) event);
                            // A body that does not parse as a JSON object is ignored here, so no
                            // handler runs and the progress dialog is not cleared by this path.
                            if (null != jsonObject) {
                                int noteResult = jsonObject.getIntValue("code");
                                if (noteResult == 0) {
                                    noteResult = jsonObject.getIntValue("body");
                                    onNoteChecked(noteResult);
                                } else {
                                    onNoteCheckFailed();
                                }
                            }
                        } else {
                            onNoteCheckFailed();
                        }
                        break;
                }
            }
        };

        try {
            PluginRely.postUrlString(false, url, listener, null, buildQueryString(params));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If the query cannot be encoded, the request is not sent and the failure path closes
            // the dialog.
            onNoteCheckFailed();
        }
    }

    /**
     * Blurs the book cover for the background of template 2 only (comments always use template 2)
     * and passes the result to the page's background helper on the UI thread; it falls back to a
     * bundled default cover when the image is not in the loader cache.
     */
    private void loadBlurredCover(final DialogVisibilityHelper callback, String imagePath, final int position) {
        if (position != 2 && contentType != ShareContentType.SHARE_TYPE_COMMENT) {
            return;
        }
        Bitmap cover = VolleyLoader.getInstance().get(imagePath, 0, 0);
        if (cover == null) {
            cover = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.share_book_default_cover_icon);
        }
        final Bitmap blurred = BitmapBlurUtil.blur(cover, 30, 40, 5);

        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != callback && null != blurred) {
                    callback.onBlurredCover(blurred);
                }
            }
        });

    }

    /**
     * Performs the real show. Comment shares skip this dialog entirely and open the share panel
     * with the single page. Idea shares make the window full screen at the bottom and schedule
     * one-time hints. A note that has not yet been checked triggers the server check and a
     * progress dialog instead of showing.
     */
    final void doShow() {
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            if (null == shareViews || shareViews.size() < 1) {
                return;
            }
            UIShare uiShare = new UIShare(activity);
            uiShare.setShareData(shareViews.get(0), buildShareRequest());
            uiShare.show();
            return;
        }

        // Window attributes and the delayed hints are set only on the first show, not when show()
        // runs again after a note check.
        if (!isShowing()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = gravity;
            getWindow().setAttributes(lp);

            if (animationRes != 0) {
                getWindow().setWindowAnimations(animationRes);
            }

            if (contentType == ShareContentType.SHARE_TYPE_IDEA) {
                // Waits 250 ms so the dialog is laid out and view positions are known before the
                // guide is placed.
                viewPager.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The center guide appears only once; the "guideNew13" flag is saved after
                        // it is added.
                        if (isShowing() && !SPHelperTemp.getInstance().getBoolean("guideNew13", false)) {
                            final FrameLayout layout = new FrameLayout(activity);
                            ImageView mask = new NightShadowImageView(activity);
                            mask.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                            mask.setImageResource(R.drawable.guide_idea_share_center);
                            layout.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    // Removal is posted rather than done inside the touch
                                    // callback, and returning false lets the touch still reach the
                                    // views underneath.
                                    if (layout.getParent() != null) {
                                        layout.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                BookSHUtil.removeFromParent(layout);
                                            }
                                        });
                                    }
                                    return false;
                                }
                            });
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, Util.dipToPixel2(APP.getAppContext(), 64));
                            View scrollView = shareViews.get(viewPager.getCurrentItem()).findViewById(R.id.share_book_scroll_layout);
                            // If less than 10dp of space lies between the card's scroll area and
                            // the button row, the guide is centered. Otherwise it is centered on
                            // the scroll area: with the pager top at 100, the scroll area at 20 to
                            // 420 and a 64dp (say 168px) guide, topMargin = 100 + 20 + 200 - 84 =
                            // 236.
                            if (((shareButtonLayout.getTop() - viewPager.getTop()) - scrollView.getBottom()) < Util.dipToPixel2(APP.getAppContext(), 10)) {
                                params.gravity = Gravity.CENTER;
                            } else {
                                params.topMargin = viewPager.getTop() + scrollView.getTop() + scrollView.getHeight() / 2 - params.height / 2;
                                params.gravity = Gravity.CENTER_HORIZONTAL;
                            }
                            layout.addView(mask, params);
                            rootLayout.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            SPHelperTemp.getInstance().setBoolean("guideNew13", true);
                        }
                        // The private-note toast is shown once, only for ideas that did not come
                        // from a note.
                        if (isShowing() && !ideaFromNote && !SPHelperTemp.getInstance().getBoolean("privateNoe", false)) {
                            APP.showToast(R.string.share_note_private);
                            SPHelperTemp.getInstance().setBoolean("privateNoe", true);
                        }
                    }
                }, 250);
            }
        }

        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // Closing the dialog in the TXT reader hides the navigation bar again.
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }

            }

        });
        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                if (activity != null && activity instanceof Activity_BookBrowser_TXT) {
                    SystemBarUtil.closeNavigationBar(activity);
                }
            }
        });

        // A note is held back until the server approves it: first pass sends the request and
        // returns; the reply calls show() again, and by then noteCheckPassed is already true.
        if (ideaFromNote && !TextUtils.isEmpty(noteText)) {
            if (noteCheckPassed) {
                APP.hideProgressDialog();
            } else {
                requestNoteCheck();
                APP.showProgressDialog("");
                return;
            }
        }
        APP.hideProgressDialog();
        super.show();
    }

    /**
     * Reads the bundle into fields. For idea shares, ideaText is always cleared here, and for type
     * 2 it is saved as noteText until the check passes. Comment text is parsed as HTML right away.
     */
    private void parseBundle() {
        bookId = shareBundle.getString(KEY_BOOK_ID);
        ideaText = shareBundle.getString(KEY_IDEA);
        imagePath = shareBundle.getString(KEY_IMAGE_PATH);
        digest = shareBundle.getString(KEY_DIGEST);
        bookName = shareBundle.getString(KEY_BOOK_NAME);
        imageUrl = shareBundle.getString(KEY_IMAGE_URL);
        author = shareBundle.getString(KEY_AUTHOR);
        ideaType = shareBundle.getInt(KEY_IDEA_TYPE);
        if (ShareContentType.SHARE_TYPE_IDEA == contentType) {
            if (ideaType == 2) {
                noteText = ideaText;
                ideaFromNote = true;
            }
            ideaText = "";
        } else if (ShareContentType.SHARE_TYPE_COMMENT == contentType) {
            if (!STR.isEmptyNull(ideaText)) {
                ideaSpanned = ZyEditorHelper.fromHtml(ideaText);
            }
        }
    }

    /**
     * Shows the digest line only when there is text; otherwise its row is hidden.
     */
    private void setDigestText(SharePageView page, String param) {
        if (null != page) {
            if (!TextUtils.isEmpty(param)) {
                page.digestView.setVisibility(View.VISIBLE);
                page.digestView.setText(param);
            } else {
                page.digestView.setVisibility(View.GONE);
            }
        }
    }

    private void setBookInfo(SharePageView page, String bookName, String bookAuthor) {
        if (null != page) {
            ((TextView) page.findViewById(R.id.id_book_name)).setText(bookName);
            ((TextView) page.findViewById(R.id.id_book_author)).setText(bookAuthor);
        }
    }

    /**
     * Runs on the UI thread. Result 1 makes the note the idea text; any other value blanks it. All
     * pages are then rebound, and show() is called again so the held-back dialog appears either
     * way, with a toast when the note was rejected.
     */
    private void onNoteChecked(final int noteResult) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean checked = noteResult == NOTE_CHECK_PASSED;
                ideaText = checked ? noteText : "";
                if (!STR.isEmptyNull(ideaText)) {
                    ideaSpanned = ZyEditorHelper.fromHtml(ideaText);
                }
                refreshPages(false);
                shareAdapter.notifyDataSetChanged();
                if (!checked) {
                    APP.showToast(R.string.share_note_check_not_pass);
                }
                show();
            }
        });

    }

    /**
     * Marks the check as not passed so a later show retries it, and closes the dialog if it is
     * open.
     */
    private void onNoteCheckFailed() {
        noteCheckPassed = false;
        PluginRely.showToast(R.string.share_note_check_fail);
        if (isShowing())
            dismiss();
    }

    /**
     * Makes sure the cover is on disk, downloading it from imageUrl or, when that is empty, from
     * the cover endpoint for bookId; then pushes it to every page. The default path is the cache
     * dir plus the hash of imageUrl.
     */
    private void loadCover() {
        if (null == shareViews || shareViews.size() < 1) {
            return;
        }
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = PATH.getCacheDir() + imageUrl.hashCode();
        }

        if (!FILE.isExist(imagePath)) {
            String url = imageUrl;
            if (STR.isEmpty(url) && !STR.isEmpty(bookId)) {
                url = URL.appendURLParam(URL.URL_COVER_DOWNLOAD + bookId);
            }

            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener(new OnHttpEventListener() {

                @Override
                public void onHttpEvent(AbsHttpChannel absHttpChannel, int event, Object data) {
                    // Event codes 0 and 7 both trigger a refresh that also saves the rendered
                    // share card image; other events are ignored.
                    switch (event) {
                        case 0:
                            updateCoverBitmap(true, false);
                            break;
                        case 7:
                            updateCoverBitmap(true, false);
                            break;
                    }
                }
            });
            channel.getUrlFile(url, imagePath);
        } else {
            // The cover is already on disk, so the pages are updated without saving the card
            // image.
            updateCoverBitmap(false, false);
        }
    }

    /**
     * Comment cards show a star rating out of 5 built from the vote count in place of the user
     * row.
     */
    private void setCommentStars(SharePageView page, int voteNum) {
        if (null != page) {
            page.userInfoLayout.setVisibility(View.GONE);
            page.digestView.setVisibility(View.VISIBLE);
            ((StarView) page.findViewById(R.id.id_share_comment)).setScore(5.0f, voteNum);
        }
    }

    /**
     * Idea cards show the user's avatar, name and date in place of the digest row.
     */
    private void setUserInfo(SharePageView page, String cover, String name, String time) {
        if (null != page) {
            page.digestView.setVisibility(View.GONE);
            page.userInfoLayout.setVisibility(View.VISIBLE);
            MultiShapeView coverView = page.findViewById(R.id.id_user_cover);
            Util.setCover(coverView, cover);
            ((TextView) page.findViewById(R.id.id_user_name)).setText(name);
            ((TextView) page.findViewById(R.id.id_share_time)).setText(time);
        }
    }

    /**
     * Rebinds every visible page from the current fields, for example after a note check changes
     * ideaText.
     */
    private void refreshPages(boolean isReset) {
        if (TextUtils.isEmpty(imagePath)) {
            imagePath = PATH.getCacheDir() + imageUrl.hashCode();
        }
        for (int index = 0; index < shareViews.size(); index++) {
            bindPage((SharePageView) shareViews.get(index), nightMode, index);
        }
    }

    /**
     * Fills a page's text, stars or user row, book info and QR code. The same method binds both
     * the pager pages and the off-screen share card, so they show the same content.
     */
    private void bindPage(SharePageView page, boolean isNight, int pageIndex) {
        if (null == page) {
            return;
        }
        if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
            setCommentStars(page, shareBundle.getInt(KEY_VOTE_NUM));
        } else {
            String userName = Account.getInstance().getNickName();
            // The name falls back from nickname to user name to "我"; the suffix reads as an
            // excerpt when there is no idea text and as reading notes when there is.
            if (TextUtils.isEmpty(userName)) {
                userName = Account.getInstance().getUserName();
                if (TextUtils.isEmpty(userName)) {
                    userName = "我";
                }
            }
            userName += TextUtils.isEmpty(ideaText) ? "的摘录" : "的读书手札";
            setUserInfo(page, Account.getInstance().getUserAvatarUrl(), userName, Util.getDateStr(new Date(Util.getServerTime())));
        }
        setIdeaText(page, pageIndex);
        setDigestText(page, digest);
        setBookInfo(page, bookName, author);
        setQrCode(page, pageIndex);
    }

    /**
     * Page 3 in day mode is flagged for a rounded QR code.
     */
    private void setQrCode(SharePageView page, int position) {
        if (null != page) {
            boolean bound = !ConfigMgr.getInstance().getGeneralConfig().mEnableNight && position == 3;
            ImageView imageView = (ImageView) page.findViewById(R.id.id_iv_qr_code);
            showQrCode(imageView, position, bound);
        }
    }

    /**
     * Runs on the UI thread and loads the cover from the loader cache, falling back to the default
     * cover. With duplicate set, only the off-screen share card is updated. With saveImage set and
     * a share path known, the rendered card is also compressed to that file.
     */
    private void updateCoverBitmap(final boolean saveImage, final boolean duplicate) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                coverLoaded = true;
                Bitmap cover = VolleyLoader.getInstance().get(imagePath, 0, 0);
                if (cover == null) {
                    coverLoaded = false;
                    cover = VolleyLoader.getInstance().get(getContext(), R.drawable.img_book_cover_default);
                }
                if (!duplicate) {
                    for (int index = 0, count = shareViews.size(); index < count; index++) {
                        MultiShapeView ov = shareViews.get(index).findViewById(R.id.id_book);
                        ov.setBitmapInstant(cover);
                        loadBlurredCover(((SharePageView) shareViews.get(index)).getBackground(), imagePath, index);
                    }
                }
                if (null != shareCardPage) {
                    ((MultiShapeView) shareCardPage.findViewById(R.id.id_book)).setBitmapInstant(cover);
                    loadBlurredCover(shareCardPage.getBackground(), imagePath, viewPager.getCurrentItem());
                    if (saveImage && !TextUtils.isEmpty(shareImageUrl)) {
                        BM.compress(BM.getPicture(shareCardPage), shareImageUrl);
                    }
                }
            }
        });
    }

    /**
     * Returns the cached QR bitmap when one exists, so the URL and path are used only by the first
     * call; a generation error is logged and null is returned until a call succeeds.
     */
    private Bitmap createQrBitmap(String url, String cachePath, int position) {
        if (qrCodeBitmap != null) {
            return qrCodeBitmap;
        }

        try {
            int w = Util.dipToPixel(getContext(), 50);
            int h = w;
            Bitmap bitmap = QRcodeUtil.generateQRImage(url, w, h, getContext().getResources().getColor(R.color.fcfcfc), getContext().getResources().getColor(R.color.item_h1_text_color), null, cachePath, ErrorCorrectionLevel.L);
            qrCodeBitmap = bitmap;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return qrCodeBitmap;
    }

    /**
     * Forwards dialog input to the host activity as user interaction.
     */
    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }

    /**
     * Hides the idea block when ideaText is empty, otherwise prefers the HTML-parsed text;
     * template 3 gets 6.6dp of extra bottom padding under the text.
     */
    private void setIdeaText(SharePageView page, int pageIndex) {
        if (null == page) {
            return;
        }
        TextView ov = (DashTextView) page.findViewById(R.id.id_book_idea);
        if (STR.isEmptyNull(ideaText)) {
            page.ideaLayout.setVisibility(View.GONE);
        } else {
            if (null == ideaSpanned) {
                ov.setText(ideaText);
            } else {
                ov.setText(SpannableStringBuilder.valueOf(ideaSpanned));
            }
            if (pageIndex == 3) {
                ov.setPadding(0, 0, 0, Util.dipToPixel(getContext(), 6.6f));
            }
            page.ideaLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTabSelected(int position) {
        // Pages one step at a time from the current page to the tapped tab, so each step fires
        // onPageSelected. For example, from page 0 to tab 3, diff is 3, so three calls move to
        // pages 1, 2 and 3.
        int count = viewPager.getCurrentItem() % 4;
        int diff = position - count;
        for (int index = 0, length = diff > 0 ? diff : -diff; index < length; index++) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + (diff > 0 ? 1 : -1));
        }
    }

    /**
     * Renders a fresh off-screen card for the current template (always 2 for comments) in day
     * colors, with the cover applied directly. The request built from it names the file later
     * written by updateCoverBitmap.
     */
    public MessageReqNote buildShareRequest() {
        shareCardPage = new SharePageView(getContext());
        int currentPosition = (contentType == ShareContentType.SHARE_TYPE_COMMENT ? 2 : viewPager.getCurrentItem());
        shareCardPage.setupPage(true, contentType == ShareContentType.SHARE_TYPE_COMMENT, false, currentPosition);
        bindPage(shareCardPage, false, currentPosition);
        updateCoverBitmap(false, true);
        MessageReqNote req = ShareUtil.getReqFromBundle(shareCardPage, shareBundle);
        shareImageUrl = req.mImageURL;
        return req;
    }

    /**
     * Creates the pages once, using template 2 with no scroll padding for comments. The first call
     * also starts the cover load, so later calls return the same list.
     */
    public List<View> getShareViews() {
        if (null == shareViews) {
            shareViews = new ArrayList<>();
            int pageCount = contentType == ShareContentType.SHARE_TYPE_COMMENT ? 1 : 4;
            for (int index = 0; index < pageCount; index++) {
                SharePageView page = new SharePageView(activity);
                int pageIndex = contentType == ShareContentType.SHARE_TYPE_COMMENT ? 2 : index;
                page.setupPage(false, contentType == ShareContentType.SHARE_TYPE_COMMENT, nightMode, pageIndex);
                if (contentType == ShareContentType.SHARE_TYPE_COMMENT) {
                    page.findViewById(R.id.share_book_scroll_layout).setPadding(0, 0, 0, 0);
                }
                bindPage(page, nightMode, pageIndex);
                shareViews.add(page);
            }
            loadCover();
        }
        return shareViews;
    }

    /**
     * Key, touch and trackball input each count as user activity for the host activity before
     * normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        notifyUserInteraction();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        notifyUserInteraction();
        return super.dispatchTrackballEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Closes the dialog directly, bypassing the override below.
     */
    final void dismissDialog() {
        super.dismiss();
    }

    /**
     * Dismissal goes through ShareCardDialogProxy; dismissDialog is the call that actually closes
     * the window.
     */
    @Override
    public void dismiss() {
        ShareCardDialogProxy.onDialogDismiss(this);
    }

    /**
     * Showing goes through ShareCardDialogProxy; doShow is the call that actually shows the
     * window.
     */
    @Override
    public void show() {
        ShareCardDialogProxy.onDialogShow(this);
    }

}
