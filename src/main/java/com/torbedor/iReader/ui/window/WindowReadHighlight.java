/*
 * Floating menu shown over a text selection in the reader. It offers highlight colours, line or
 * erase, note, copy, error report, share, listen from paragraph, paragraph emoji reactions and an
 * inline dictionary panel. The constructor records the selection and works out which dictionary
 * plugin is installed; build inflates and wires the views; setParams resets the geometry and
 * registers a GlobalLayoutWaiter, which waits for dictResultReady before MenuPlacementRunnable
 * positions the menu. setDictText starts a translation, and its DictTranslateWordListener fills
 * the panel. Menu taps are reported as OnHighlightClickListener ids, and emoji taps update the
 * bound ParagraphExpression counts before the paragraph listener is notified.
 */
package com.torbedor.iReader.ui.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.dict.DictParaphrasisInfo;
import com.torbedor.iReader.dict.DictWrapper;
import com.torbedor.iReader.dict.TranslateWordListener;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.DictHighlightLinearLayout;
import com.torbedor.iReader.idea.bean.ParagraphEmoji;
import com.torbedor.iReader.idea.bean.ParagraphExpression;
import com.torbedor.iReader.idea.ParagraphExpressionManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.DictPluginBase;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.DictPlugin2;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.ui.BookBrowserFragment;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class WindowReadHighlight extends AbsWindow {
	/**
	 * Values of popPosition. MenuPlacementRunnable writes them, and loadEnterAnimation and
	 * dictMidLayout read them.
	 */
	public static final int SHOW_WINDOW_POS_TOP = 0;
	public static final int SHOW_WINDOW_POS_BOTTOM = 1;
	public static final int SHOW_WINDOW_POS_MIDDLE = 2;

	private static final int ANIMATOR_SET_DURATION = 400;
	/**
	 * Base menu heights in dp. TTS_MENU_HEIGHT applies when isNewReadUi is true,
	 * DEFAULT_MENU_HEIGHT otherwise.
	 */
	private static final int DEFAULT_MENU_HEIGHT = 68;
	private static final int TTS_MENU_HEIGHT = 72;
	private static final int MAX_MENU_WIDTH = 1000;
	/**
	 * Values of mInstallDictStatus, set by checkDictInstall. build uses them to show or hide the
	 * dictionary entry, its dot and the search button.
	 */
	public static final int DICT_STATUS_UNINSTALL = 1;// 未安装
	public static final int DICT_STATUS_UPDATE = 2;// 需要更新
	public static final int DICT_STATUS_INSTALLED_OLD = 3;// 安装旧版
	public static final int DICT_STATUS_INSTALLED = 4;// 安装新版
	/**
	 * DICT_YD_FLAG and DICT_BAIKE_FLAG are set as tags on baiduText and baikeText in build, so one
	 * shared dictClickListener can tell the two buttons apart.
	 */
	public static final int DICT_ICIBA_FLAG = 4;// ciba
	public static final int DICT_YD_FLAG = 5;// youdao
	public static final int DICT_BAIKE_FLAG = 3;// baike

	/**
	 * Optional. When set, MenuPlacementRunnable tells it whether the menu ended up in the lower
	 * half of the screen.
	 */
	ShowGuideListener guideListener;

	private boolean guideShowing;// 引导动画是否正在显示
	private boolean dictGuideEnabled;
	private boolean errorEnabled;
	/**
	 * Set only by the seven-argument constructor. It makes the line button report
	 * MENU_ID_COLOR_LINE instead of a colour id.
	 */
	private boolean lineOnlyMode;
	/**
	 * Static, so it is shared by every instance and overwritten whenever a constructor runs
	 * checkDictInstall.
	 */
	public static int mInstallDictStatus;
	View menuView, dictByLayout, dictSearchLayout;// 划线菜单View
	LinearLayout dictContainer;
	ScrollView dictScrollView;
	private HorizontalScrollView iconScrollView;
	private LinearLayout emojiContainer;
	private LinearLayout shadowLeft, shadowRight;

	private ImageView panIcon, colorSelector, orangeIcon, greenIcon, blueIcon, purpleIcon;
	private View dictPointView;
	private TextView lineClearText, noteText, copyText, errorText, shareText, dictText, baikeText, baiduText, dictByText, listenText;
	private RelativeLayout highlightLayout, colorLayout, dictLayout;// 划线区域、
	// 颜色选择区域、
	// 词典区域
	private View menuDivider;
	private TextView dictTitleText;
	/**
	 * 是否显示擦除按钮
	 */
	private boolean showRubber;

	/**
	 * ARGB value of the chosen highlight colour. It is compared with the four icon colours, and
	 * any other value counts as orange.
	 */
	private int paintColor;
	private int anchorX;// 锚点X坐标
	private int popupGap;// 间距
	/**
	 * Selection top plus half the base menu height, computed in the constructor.
	 */
	private int anchorCenterY;
	private int menuBaseHeight;// 划线菜单初始高度

	/**
	 * Geometry fields. setParams resets them first, then MenuPlacementRunnable writes the final
	 * values; menuTotalHeight starts at the base height and grows by the dictionary height.
	 */
	int menuLeft;
	int menuTop;
	int menuTotalHeight;
	int menuWidth;

	/**
	 * Selection bounds from the constructor; build passes them to dictMidLayout.setAnchor.
	 */
	private TwoPointF selectionRect;
	private OnHighlightClickListener highlightClickListener;
	/**
	 * 菜单位置：0 选区上方，1 选区下方，2 居中
	 */
	int popPosition = 0;
	/**
	 * Upper bound on the menu width. MenuPlacementRunnable can lower it, and showColorPicker uses
	 * it to cap its width growth.
	 */
	int maxMenuWidth;
	private BookBrowserFragment bookBrowserFragment;
	/**
	 * Padding for unselected and selected colour icons; refreshColorSelection switches between the
	 * two.
	 */
	public final int defalutColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_padding);
	public final int selectedColorPadding = APP.getResources().getDimensionPixelOffset(R.dimen.highlight_color_selected_padding);
	/**
	 * 当前划线菜单进入出栈动画
	 */
	Animation enterAnimation;

	/**
	 * Gate for GlobalLayoutWaiter: the menu is not placed until this is true. checkDictInstall
	 * sets it to true at once when no dictionary plugin is installed; otherwise a
	 * DictTranslateWordListener callback sets it.
	 */
	boolean dictResultReady;
	private View.OnClickListener dictClickListener;
	/**
	 * Caches the A/B value after a successful lookup so that later isNewReadUi calls skip
	 * ABTestUtil.
	 */
	private String longPressAbValue;
	//段落评论
    private ParagraphExpressionManager.OnParagraphExpressionClickListener paragraphExpressionListener;
    private ParagraphExpression paragraphExpression;

    /**
     * Ids reported to setListener's listener. menuClickListener maps each tapped view to one of
     * them.
     */
    public interface OnHighlightClickListener {
		public static final int MENU_ID_PAN = 0;
		public static final int MENU_ID_COLOR_ORGANGE = 1;
		public static final int MENU_ID_COLOR_GREEN = 2;
		public static final int MENU_ID_COLOR_BLUE = 3;
		public static final int MENU_ID_COLOR_PURPLE = 4;
		public static final int MENU_ID_RUBBER = 5;
		public static final int MENU_ID_NOTE = 6;
		public static final int MENU_ID_COPY = 7;
		public static final int MENU_ID_ERROR = 8;
		public static final int MENU_ID_SHARE = 9;
		public static final int MENU_ID_DICT = 10;
		public static final int MENU_ID_COLOR_LINE = 11;
		public static final int MENU_ID_LISTEN_FROM_PARAGRAPH = 12;

		public void onClick(int id);
	}

	/**
	 * Stores the listener that MenuPlacementRunnable notifies once placement is known.
	 */
	public void setSelfOnGlobalLayoutListener(ShowGuideListener guideListener) {
		this.guideListener = guideListener;
	}

	/**
	 * upOrDown is true when the menu top lies below the middle of the screen.
	 */
	public interface ShowGuideListener {
		public void onGlobalLayoutCompleted(boolean upOrDown, View view);
	}

	/**
	 * scrollFlag is not read; this delegates to the eight-argument constructor with isError.
	 */
	public WindowReadHighlight(Context _context, TwoPointF _selectionRect, int _anchorX, int _width, int _popupGap, int _listHeight, int _showWindowPosition, boolean scrollFlag, boolean isError) {
		this(_context, _selectionRect, _anchorX, _width, _popupGap, _listHeight, _showWindowPosition, isError);
	}

	/**
	 * Line-only variant. The error button stays enabled, and lineOnlyMode is set after
	 * construction, so taps on the line button report MENU_ID_COLOR_LINE.
	 */
	public WindowReadHighlight(Context _context, TwoPointF _selectionRect, int _anchorX, int _width, int _popupGap, int _listHeight, int _showWindowPosition) {
		this(_context, _selectionRect, _anchorX, _width, _popupGap, _listHeight, _showWindowPosition, true);
		lineOnlyMode = true;
	}

	public WindowReadHighlight(Context _context, TwoPointF _selectionRect, int _anchorX, int _width, int _popupGap, int _listHeight, int _showWindowPosition, boolean isError) {
		super(_context);
		selectionRect = _selectionRect;
		anchorX = _anchorX;
		popupGap = _popupGap;
		// The base height depends on the A/B style: 72dp for the new style, 68dp otherwise.
		if (isNewReadUi()) {
			menuBaseHeight = Util.dipToPixel(APP.getAppContext(), TTS_MENU_HEIGHT);
		} else {
			menuBaseHeight = Util.dipToPixel(APP.getAppContext(), DEFAULT_MENU_HEIGHT);
		}
		// Uses the selection's top edge plus half of the base menu height.
		anchorCenterY = (int) (_selectionRect.mPoint1.y + menuBaseHeight / 2);
		popPosition = _showWindowPosition;

		// Runs before build, so build can choose dictionary visibility from mInstallDictStatus. It
		// also sets the initial dictResultReady.
		checkDictInstall();
		errorEnabled = isError;
	}

	@Override
	protected boolean contains(float x, float y) {
		// Hit test against menuView's bounds in its parent's coordinates. onTouchEvent uses it to
		// swallow touches on the menu while the guide animation plays.
		Rect rect = new Rect(menuView.getLeft(), menuView.getTop(), menuView.getRight(), menuView.getBottom());
		if (rect.contains((int) x, (int) y)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void build(int id) {
		super.build(id);
		// This 300ms animation is replaced later by loadEnterAnimation according to popPosition.
		enterAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_dict_pop_open_top);
		enterAnimation.setDuration(300);
		disableAnimation();
		menuView = RelativeLayout.inflate(getContext(), R.layout.read_highlight_menu, null);
		// The menu starts invisible and is made visible by MenuPlacementRunnable only after its
		// final position is set.
		menuView.setVisibility(View.INVISIBLE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, menuBaseHeight);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		menuView.setLayoutParams(layoutParams);
		panIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_pan);

		highlightLayout = (RelativeLayout) menuView.findViewById(R.id.highlight_layout);
        iconScrollView = (HorizontalScrollView) menuView.findViewById(R.id.highlight_icon_scroll_layout);
        emojiContainer = (LinearLayout) menuView.findViewById(R.id.highlight_icon_scroll_inner);
		colorSelector = (ImageView) menuView.findViewById(R.id.highlight_color_selector);
		colorLayout = (RelativeLayout) menuView.findViewById(R.id.color_layout);
		orangeIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_orange);
		greenIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_green);
		blueIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_blue);
		purpleIcon = (ImageView) menuView.findViewById(R.id.tex_read_highlight_purple);
		lineClearText = (TextView) menuView.findViewById(R.id.tex_read_highlight_line_clear);
		noteText = (TextView) menuView.findViewById(R.id.tex_read_highlight_note);
		copyText = (TextView) menuView.findViewById(R.id.tex_read_highlight_copy);
		errorText = (TextView) menuView.findViewById(R.id.tex_read_highlight_err);
		shareText = (TextView) menuView.findViewById(R.id.tex_read_highlight_share);
		listenText = menuView.findViewById(R.id.tex_read_highlight_liten);
        shadowLeft = menuView.findViewById(R.id.highlight_shadow_left);
        shadowRight = menuView.findViewById(R.id.highlight_shadow_right);
		dictLayout = (RelativeLayout) menuView.findViewById(R.id.tex_read_highlight_dict_layout);
		dictPointView = menuView.findViewById(R.id.tex_read_highlight_dict_point);
		dictText = (TextView) menuView.findViewById(R.id.tex_read_highlight_dict);
		baikeText = (TextView) menuView.findViewById(R.id.tex_read_highlight_baike);
		// dictMidLayout is looked up like the other views but stored in a field declared near
		// loadEnterAnimation.
		dictMidLayout = menuView.findViewById(R.id.layout_read_hight_mid);
		dictScrollView = (ScrollView) menuView.findViewById(R.id.dict_scroll);
		dictContainer = (LinearLayout) menuView.findViewById(R.id.layout_dict);
		dictTitleText = (TextView) menuView.findViewById(R.id.dict_title);
		dictSearchLayout = menuView.findViewById(R.id.dict_search_rl);
		baiduText = (TextView) menuView.findViewById(R.id.dict_baidu);

		dictByLayout = menuView.findViewById(R.id.dict_by);
		dictByText = dictByLayout.findViewById(R.id.dict_text);
		// This listener only reports the click to the analytics helper.
		dictByLayout.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});


        // bt1、bt2 为新样式。
        boolean NEW_READ_UI = isNewReadUi();
        // New style: the listen, note, copy, line and share buttons get 20dp top icons and are
        // moved into the horizontally scrolling row that also holds the emoji.
        if (NEW_READ_UI) {
            int size = Util.dipToPixel(getContext(), 20);
            setTopIcon(listenText, R.drawable.icon_hignlight_tts3, size);
            setTopIcon(noteText, R.drawable.icon_hignlight_idea3, size);
            setTopIcon(copyText, R.drawable.icon_hignlight_copy3, size);
            setTopIcon(lineClearText, R.drawable.icon_hignlight_line3, size);
            setTopIcon(shareText, R.drawable.icon_hignlight_share3, size);

            // moveToIconRow appends at the end, so the buttons end up in the order of these calls.
            moveToIconRow(listenText);
            moveToIconRow(noteText);
            moveToIconRow(copyText);
            moveToIconRow(lineClearText);
            moveToIconRow(shareText);

            noteText.setText(R.string.high_paragraph_idea);
            listenText.setVisibility(View.VISIBLE);
            copyText.setVisibility(View.VISIBLE);

			dictMidLayout.setNewReadUi(NEW_READ_UI);

			if (highlightLayout != null) {
                // The new style uses a 64dp highlight row.
                highlightLayout.getLayoutParams().height = Util.dipToPixel(getContext(), 64);
			}


        } else {
			// Old style: only the note and share buttons get their 20dp top icons here.
			int buttonSize = Util.dipToPixel(getContext(), 20);
			Drawable drawable2 = getResources().getDrawable(R.drawable.icon_hignlight_idea2);
			drawable2.setBounds(0, 0, buttonSize, buttonSize);
			noteText.setCompoundDrawables(null, drawable2, null, null);

			Drawable drawable3 = getResources().getDrawable(R.drawable.icon_hignlight_share2);
			drawable3.setBounds(0, 0, buttonSize, buttonSize);
			shareText.setCompoundDrawables(null, drawable3, null, null);
		}

		// 表情包
        List<ParagraphEmoji> emojis = ParagraphEmoji.getEmojiList();
        if (emojis != null) {
            // The loop runs backwards. In the old style each valid emoji is inserted at index 0,
            // so the emoji end up in list order ahead of the existing children. In the new style
            // they are appended after the moved buttons, in reverse list order.
            for (int i = emojis.size() - 1; i >= 0; i--) {
                ParagraphEmoji emoji = emojis.get(i);
                if (emoji.isValid()) {
                    EmojiLayout emojiLayout = new EmojiLayout(emojiContainer.getContext());
                    emojiLayout.bindEmoji(emoji);
                    emojiLayout.setOnClickListener(new OnClickListener() {
                        @Override
                        @SensorsDataInstrumented
                        public void onClick(View v) {
                            // 防止快速重复点击
                            if (PluginRely.inQuickClick(600)) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            // Without a ParagraphExpression bound through bindParagraphExpressions
                            // there are no counts to change, so the tap only reaches analytics.
                            if (paragraphExpression == null) {
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            if (!NetTypeUtil.isNetworkAvailable()) {
                                //网络异常
                                PluginRely.showToast("网络异常");
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                            // 检查已经点击过的
                            ParagraphExpression.EmojiNum clicked = paragraphExpression.getActiveEmojiNum();
                            // A user has one active emoji at a time. Tapping the active one again
                            // does nothing, and tapping another first withdraws the user's count
                            // from the old one. For example, clickNum 12 with userNum 1 becomes
                            // 11, and then the new emoji's clickNum and userNum each go up by one.
                            if (clicked != null) {
                                if (clicked.mEmoji == emoji && clicked.userNum > 0) {
                                    // 已经点过同一个表情，不再处理
                                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                    return;
                                }
                                // 取消已经点击的
                                clicked.clickNum = clicked.clickNum - clicked.userNum;
                                clicked.userNum = 0;
                                paragraphExpression.mActiveEmojiId = 0;
                            }
                            // 对新的加一个
                            ParagraphExpression.EmojiNum newEmoji = paragraphExpression.getEmojiNum(emoji.id);
                            newEmoji.clickNum++;
                            newEmoji.userNum++;
                            paragraphExpression.mActiveEmojiId = emoji.id;
                            // 动画
                            MineRely.animEmojiIcon(((EmojiLayout) v).emojiIcon);

                            // Analytics failures are caught so they cannot stop the listener call
                            // and the count refresh that follow.
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("block", "item");
                                jsonObject.put("position", "阅读页长按提示");
                                jsonObject.put("button", emoji.desc);
                                SensorsDataHelper.trackEvent2("click_Item", jsonObject);
                            } catch (Exception e) {
                            }
                            // 通知调用者。
                            paragraphExpressionListener.onEmojiClicked(v, paragraphExpression, emoji);
                            // Redraws every emoji cell from the updated ParagraphExpression, after
                            // the paragraph listener has been told.
                            bindEmojiCounts();
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                    // Emoji cells are 48dp wide in the new style and 40dp wide in the old.
                    if (NEW_READ_UI) {
                        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(Util.dipToPixel2(48), ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel(getContext(), 3);
                        emojiContainer.addView(emojiLayout, ll);
                    } else {
                        ViewGroup.LayoutParams ll = new ViewGroup.LayoutParams(Util.dipToPixel2(40), ViewGroup.LayoutParams.WRAP_CONTENT);
                        emojiContainer.addView(emojiLayout, 0, ll);
                    }
					// 允许子 View 超出边界绘制。
					emojiContainer.setClipChildren(false);
				}
			}
		}

		// 词典的位置
		dictMidLayout.setAnchor(selectionRect);
		// This listener only reports the click to the analytics helper.
		dictSearchLayout.setOnClickListener(new OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		baiduText.setText(R.string.high_line_dict_baidu);
		baiduText.setTag(DICT_YD_FLAG);
		baikeText.setTag(DICT_BAIKE_FLAG);
		// dictClickListener is attached only here, so setDictListener must be called before build.
		if (dictClickListener != null) {
			baiduText.setOnClickListener(dictClickListener);
			baikeText.setOnClickListener(dictClickListener);
		}
		// showRubber must be set before build. It decides the button's label and icon here, and
		// menuClickListener reads it again when the button is tapped.
		if (showRubber) {
			lineClearText.setText(APP.getString(R.string.read_clear));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_hignlight_rubber);
			lineClearText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
		} else {
			lineClearText.setText(APP.getString(R.string.read_line));
			Drawable drawable = getResources().getDrawable(R.drawable.icon_hignlight_line);
			lineClearText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
		}
		// Installed: the dictionary entry and dot are hidden and the search button is shown. Old
		// or needing an update: the entry, dot and search button are shown. Not installed: only
		// the entry is shown.
		if (mInstallDictStatus == DICT_STATUS_INSTALLED) {
			TaskMgr.getInstance().addFeatureTask(1);

			dictLayout.setVisibility(View.GONE);
			dictText.setVisibility(View.GONE);
			dictPointView.setVisibility(View.GONE);
			baiduText.setVisibility(View.VISIBLE);
		} else if (mInstallDictStatus == DICT_STATUS_INSTALLED_OLD || mInstallDictStatus == DICT_STATUS_UPDATE) {
			dictText.setVisibility(View.VISIBLE);
			dictPointView.setVisibility(View.VISIBLE);
			baiduText.setVisibility(View.VISIBLE);
		} else {
			dictText.setVisibility(View.VISIBLE);
			dictPointView.setVisibility(View.GONE);
			baiduText.setVisibility(View.GONE);
		}
		// The colour selector starts hidden. loadEnterAnimation runs here with the popPosition
		// given to the constructor.
		hideColorSelector();
		loadEnterAnimation();
		// 点击事件
		panIcon.setOnClickListener(menuClickListener);
		// Every menu button shares menuClickListener, which tells them apart by view id.
		colorSelector.setOnClickListener(menuClickListener);
		orangeIcon.setOnClickListener(menuClickListener);
		greenIcon.setOnClickListener(menuClickListener);
		blueIcon.setOnClickListener(menuClickListener);
		purpleIcon.setOnClickListener(menuClickListener);
		lineClearText.setOnClickListener(menuClickListener);
		dictLayout.setOnClickListener(menuClickListener);
		noteText.setOnClickListener(menuClickListener);
		copyText.setOnClickListener(menuClickListener);
		errorText.setOnClickListener(menuClickListener);
		shareText.setOnClickListener(menuClickListener);
		listenText.setOnClickListener(menuClickListener);

		addRoot(menuView);
		// The error button is hidden unless the constructor enabled it.
		if (!errorEnabled) {
			errorText.setVisibility(View.GONE);
		}

		// refreshDictState reports only when setBookBrowserFragment was called before build.
		// playDictGuide and bindScrollListener need the views built above.
		refreshDictState();
		playDictGuide();
		bindScrollListener();
	}

	/**
	 * Takes the view out of emojiContainer and appends it at the end with a 48x40dp size and 3dp
	 * side margins.
	 */
	private void moveToIconRow(TextView textView) {
        if (emojiContainer == null) {
			return;
		}
        if (textView == null) {
			return;
		}
        emojiContainer.removeView(textView);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Util.dipToPixel(getContext(), 48), Util.dipToPixel(getContext(), 40));
		layoutParams.leftMargin = layoutParams.rightMargin = Util.dipToPixel(getContext(), 3);
        emojiContainer.addView(textView, layoutParams);
    }

    private void bindScrollListener() {
        if (iconScrollView == null) {
            return;
        }
        // Registered on the scroll view's tree observer, so the shadows update on every scroll
        // change. The direct call below sets their first state.
        iconScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                updateScrollShadow();
            }
        });
        updateScrollShadow();
    }

    /**
     * The left shadow shows once the row is scrolled away from zero. The right shadow is hidden
     * only when a positive range is scrolled to its end. For example, content 600 in a 400
     * viewport gives range 200: at scrollX 0 the left shadow is hidden and the right one shown,
     * and at 200 it is the other way round.
     */
    private void updateScrollShadow() {
        if (iconScrollView == null || shadowLeft == null || shadowRight == null) {
            return;
        }
        try {
            int scrollX = iconScrollView.getScrollX();
            View scrollContainer = iconScrollView.getChildAt(0);
            if (scrollContainer == null) {
                return;
            }
            // The range is negative when the content is narrower than the viewport, so it is
            // clamped to zero.
            int scrollRange = scrollContainer.getWidth() - iconScrollView.getWidth();
            scrollRange = Math.max(0, scrollRange);
            if (scrollX <= 0) {
                shadowLeft.setVisibility(View.GONE);
            } else {
                shadowLeft.setVisibility(View.VISIBLE);
            }
            // With a zero range the right shadow stays visible.
            if (scrollRange > 0 && scrollX >= scrollRange) {
                shadowRight.setVisibility(View.GONE);
            } else if (scrollRange > 0) {
                shadowRight.setVisibility(View.VISIBLE);
            } else {
                shadowRight.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("ScrollShadow", "更新渐变遮盖显示异常: " + e.getMessage());
            }
        }
    }

    /**
     * Stores the paragraph's reaction data that emoji taps modify, and shows its counts at once.
     */
    public void bindParagraphExpressions(ParagraphExpression expressions) {
        this.paragraphExpression = expressions;
        bindEmojiCounts();
    }

    /**
     * Each cell is found by the "emoji_<id>" tag that bindEmoji set. Emoji without a cell or
     * without a count are skipped.
     */
    private void bindEmojiCounts() {
        if (paragraphExpression == null) return;
        for (ParagraphEmoji emoji : ParagraphEmoji.getEmojiList()) {
            EmojiLayout emojiLayout = emojiContainer.findViewWithTag("emoji_" + emoji.id);
            if (emojiLayout == null) continue;
            ParagraphExpression.EmojiNum emojiNum = paragraphExpression.getEmojiNum(emoji.id);
            if (emojiNum == null) continue;
            emojiLayout.bindEmojiNum(emojiNum);
        }
    }

    private void setTopIcon(TextView textView, int resId, int size) {
        if (textView == null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, size, size);
        textView.setCompoundDrawables(null, drawable, null, null);
    }

    /**
     * True only for the A/B values bt1 and bt2. Any other value, including the bt0 fallback, means
     * the old style.
     */
    private boolean isNewReadUi() {
        String abValue = getLongPressAbValue();
        return "bt1".equals(abValue) || "bt2".equals(abValue);
    }

    /**
     * A failed lookup returns bt0 without caching it, so the next call tries again.
     */
    private String getLongPressAbValue() {
        if (longPressAbValue != null) {
            return longPressAbValue;
        }
        try {
            longPressAbValue = ABTestUtil.getReadPageLongPressAddListenBookEntryValue();
            return longPressAbValue;
        } catch (Exception e) {
            if (PluginRely.isDebuggable()) {
                LOG.E("isNewUI", "setShowRubber更新图标异常: " + e.getMessage());
            }
            return "bt0";
        }
    }

    /**
     * Reports a dictionary-show event with the book, chapter and whether the listen button is
     * visible; without a fragment it does nothing.
     */
    private void refreshDictState() {
		if (bookBrowserFragment == null) {
			return;
		}
		boolean hasTts = listenText != null && listenText.getVisibility() == View.VISIBLE;
		SensorsDataHelper.trackDictShow(bookBrowserFragment.getBookId2(), bookBrowserFragment.getBookName(), bookBrowserFragment.getRealChapterId(), hasTts);
	}

	/**
	 * A vertical cell with a 20dp icon above a white 11dp count label. Children may draw outside
	 * its bounds, which leaves room for the icon animation.
	 */
	private static class EmojiLayout extends LinearLayout {
        private ImageView emojiIcon;
        private TextView emojiCountText;

        public EmojiLayout(Context context) {
            super(context);
            initChildViews(context);
        }

        private void initChildViews(Context context) {
            int textPadding = Util.dipToPixel2(5);
            int imageSize = Util.dipToPixel2(20);
            setOrientation(LinearLayout.VERTICAL);
            setClipChildren(false);
            // icon
            ImageView icon = new ImageView(context);
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			addView(icon, lp);
            emojiIcon = icon;
            // text num
            TextView text = new TextView(context);
            text.setText("0");
            text.setGravity(Gravity.CENTER_HORIZONTAL);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
            text.setTextColor(Color.WHITE);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.topMargin = textPadding;
            addView(text, lp);
            emojiCountText = text;
        }

        /**
         * The "emoji_<id>" tag is how bindEmojiCounts finds this cell again.
         */
        public void bindEmoji(ParagraphEmoji emoji) {
            setTag("emoji_" + emoji.id);
            emojiIcon.setImageBitmap(emoji.getBitmap());
        }

        public void bindEmojiNum(ParagraphExpression.EmojiNum num) {
            // Counts above 999 show as 999+. The label is coloured when the user has reacted with
            // this emoji, and white otherwise.
            emojiCountText.setText(num.clickNum > 999 ? "999+" : String.valueOf(num.clickNum));
            emojiCountText.setTextColor(num.userNum > 0 ? 0xFFFF5A00 : Color.WHITE);
        }
    }

    /**
     * Maps the tapped view's id to an analytics label and an OnHighlightClickListener id, then
     * reports the id. Colour icons also store paintColor and refresh the selection. The colour
     * selector only opens the picker and returns without reporting anything.
     */
    private OnClickListener menuClickListener = new OnClickListener() {

		@Override
		@SensorsDataInstrumented
		public void onClick(View v) {
			String word = "";
			int itemId = 0;
			int resId = v.getId();
			// The pen keeps itemId 0, which equals MENU_ID_PAN.
			if (resId == R.id.tex_read_highlight_pan) {
				word = "想法";
			} else if (resId == R.id.highlight_color_selector) {
				refreshColorSelection();
				showColorPicker();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                return;
			} else if (resId == R.id.tex_read_highlight_orange) {
				word = "划线";
                paintColor = 0xFFFF7200;
                refreshColorSelection();
                itemId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
            } else if (resId == R.id.tex_read_highlight_green) {
				word = "划线";
				paintColor = 0xFF56BB36;
				refreshColorSelection();
				itemId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
			} else if (resId == R.id.tex_read_highlight_blue) {
				word = "划线";
				paintColor = 0xFF42A9F1;
				refreshColorSelection();
				itemId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
			} else if (resId == R.id.tex_read_highlight_purple) {
				word = "划线";
				paintColor = 0xFFA45FDF;
				refreshColorSelection();
				itemId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
			} else if (resId == R.id.tex_read_highlight_line_clear) {
				if (showRubber) {
					word = "擦除";
					itemId = OnHighlightClickListener.MENU_ID_RUBBER;
				} else if (lineOnlyMode) {
					word = "划线";
					itemId = OnHighlightClickListener.MENU_ID_COLOR_LINE;
				} else {
					word = "划线";
					switch (paintColor) {
						case 0xFF56BB36:
							itemId = OnHighlightClickListener.MENU_ID_COLOR_GREEN;
							break;
						case 0xFF42A9F1:
							itemId = OnHighlightClickListener.MENU_ID_COLOR_BLUE;
							break;
						case 0xFFA45FDF:
							itemId = OnHighlightClickListener.MENU_ID_COLOR_PURPLE;
							break;
						default:
							itemId = OnHighlightClickListener.MENU_ID_COLOR_ORGANGE;
							break;
					}
				}
			} else if (resId == R.id.tex_read_highlight_note) {
				word = noteText.getText().toString();
				itemId = OnHighlightClickListener.MENU_ID_NOTE;
			} else if (resId == R.id.tex_read_highlight_copy) {
				word = "复制";
				itemId = OnHighlightClickListener.MENU_ID_COPY;
			} else if (resId == R.id.tex_read_highlight_err) {
				word = "纠错";
				itemId = OnHighlightClickListener.MENU_ID_ERROR;
			} else if (resId == R.id.tex_read_highlight_share) {
				word = "分享";
				itemId = OnHighlightClickListener.MENU_ID_SHARE;
			} else if (resId == R.id.tex_read_highlight_dict_layout) {
				word = "词典";
				itemId = OnHighlightClickListener.MENU_ID_DICT;
			} else if (resId == R.id.tex_read_highlight_liten) {
				word = "从本段听";
				itemId = OnHighlightClickListener.MENU_ID_LISTEN_FROM_PARAGRAPH;
			}
			// An unknown view id leaves word empty and itemId 0, so it is reported as MENU_ID_PAN.
			// queryDict only sends an analytics event.
			if (!word.isEmpty())
				queryDict(word);
			// setListener must have been called before any menu tap.
			highlightClickListener.onClick(itemId);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
		}
	};

	/**
	 * Uses the dict2 plugin's dictionary when that plugin is installed; otherwise passes null,
	 * which makes the overload fall back to DictWrapper.
	 */
	public void setDictText(final String wordStr) {
		DictPlugin2 dictPlugin = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
		if (dictPlugin != null && dictPlugin.isInstall(0, false)) {
			setDictText(wordStr, dictPlugin.getDict());
		} else {
			setDictText(wordStr, null);
		}
	}

	/**
	 * With no plugin dictionary, the attribution is the built-in string, the search button gets
	 * the high_line_dict_baidu text, and the listener is flagged isCiBa, which leaves out the
	 * per-meaning examples. The word is then translated by DictWrapper or by the plugin, and the
	 * listener's callbacks fill the panel and set dictResultReady.
	 */
	public void setDictText(String text, PluginRely.IDict dict) {
		String dictBy;
		if (dict == null) {
			dictBy = PluginRely.getAppContext().getString(R.string.high_line_dict_by);
		} else {
			dictBy = dict.translateSupportBy();
		}
		baiduText.setText(dict == null ? R.string.high_line_dict_baidu : R.string.yd_more_translate);
		DictTranslateWordListener listener = new DictTranslateWordListener(text);
		listener.setIsCiBa(dict == null? true: false);
		listener.setSupportBy(dictBy);
		if (dict == null) {
			DictWrapper.translateWord(text, listener);
		} else {
			dict.translateWord(text, listener);
		}
	}

	/**
	 * Works out mInstallDictStatus. The dict2 plugin with its meta file gives INSTALLED, or UPDATE
	 * when the stored version is older than the newest, a download task exists and the plugin
	 * reports it needs the update. If still uninstalled, the older plugin with its meta file gives
	 * INSTALLED_OLD or INSTALLED, based on comparing the stored dict2 version with the newest.
	 */
	private void checkDictInstall() {
		mInstallDictStatus = DICT_STATUS_UNINSTALL;
		DictPlugin2 dictPlugin = (DictPlugin2) PluginFactory.createPlugin("plugin_dict2");
		if (dictPlugin != null && dictPlugin.isInstall(0, false) && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta")) {
			mInstallDictStatus = DICT_STATUS_INSTALLED;
			float version = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
			double version1 = PluginUtil.getPluginNewestVersion("plugin_dict2");
			if (version < version1) {
				String filePath = FileDownloadConfig.getDownloadFullPath("plugin_dict2");
				if (FileDownloadManager.getInstance().getTask(filePath) != null && dictPlugin.needsUpdate(version1)) {
					mInstallDictStatus = DICT_STATUS_UPDATE;
				}
			}
		}
		// Only when the dict2 plugin was not found does the older plugin get checked.
		if (mInstallDictStatus == DICT_STATUS_UNINSTALL) {
			DictPluginBase dictPlugin2 = (DictPlugin) PluginFactory.createPlugin("plugin_dict");
			if (dictPlugin2 != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict") + "plugin.meta")
					&& dictPlugin2.isInstall(0, false)) {
				float version = SPHelperTemp.getInstance().getFloat("plugin_dict2_version", 0);
				double verson2 = PluginUtil.getPluginNewestVersion("plugin_dict2");

				if (version < verson2) {
					mInstallDictStatus = DICT_STATUS_INSTALLED_OLD;
				} else {
					mInstallDictStatus = DICT_STATUS_INSTALLED;
				}
			}
		}
		if (DICT_STATUS_UNINSTALL == mInstallDictStatus) {// 新版词典插件未安装时，不需要判断
			dictResultReady = true;
		} else {
			dictResultReady = false;
		}
	}

	private void queryDict(String text) {
		if (bookBrowserFragment == null) {
			return;
		}
		SensorsDataHelper.trackDictQuery(bookBrowserFragment.getBookId2(), bookBrowserFragment.getBookName(), bookBrowserFragment.getRealChapterId(),
				text);

	}

	private void hideColorSelector() {
		colorSelector.setVisibility(View.GONE);
	}

	/**
	 * Resets all four icons to unselected padding, then selects the one matching paintColor; any
	 * other value selects orange.
	 */
	private void refreshColorSelection() {
		orangeIcon.setSelected(false);
		orangeIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
		greenIcon.setSelected(false);
		greenIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
		blueIcon.setSelected(false);
		blueIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);
		purpleIcon.setSelected(false);
		purpleIcon.setPadding(defalutColorPadding, defalutColorPadding, defalutColorPadding, defalutColorPadding);

		switch (paintColor) {
			case 0xFF56BB36:
				greenIcon.setSelected(true);
				greenIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
				break;
			case 0xFF42A9F1:
				blueIcon.setSelected(true);
				blueIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
				break;
			case 0xFFA45FDF:
				purpleIcon.setSelected(true);
				purpleIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
				break;
			default:
				orangeIcon.setSelected(true);
				orangeIcon.setPadding(selectedColorPadding, selectedColorPadding, selectedColorPadding, selectedColorPadding);
				break;
		}
	}

	/**
	 * Disabling the guide also stores guideDict = true in SPHelperTemp.
	 */
	public void setDictGuide(boolean enable) {
		if (!enable) {
			SPHelperTemp.getInstance().setBoolean("guideDict", true);
		}
		dictGuideEnabled = enable;
	}

	/**
	 * Runs only while the guideHighlight flag is unset. After layout it slides the icon row left
	 * by its overflow and back over one second, blocks touches meanwhile, and sets the flag when
	 * the slide ends. If the row does not overflow, nothing plays and the flag stays unset.
	 */
	private void playDictGuide() {
		guideShowing = false;
		if (!SPHelperTemp.getInstance().getBoolean("guideHighlight", false)) {
			// Posted so that widths are measured before the overflow is computed. For example, a
			// 700px row in a 500px scroll view slides by 200.
			lineClearText.post(new Runnable() {
				@Override
				public void run() {
					// The casts require lineClearText to sit directly in a LinearLayout whose
					// parent is a HorizontalScrollView.
					LinearLayout parent = (LinearLayout) lineClearText.getParent();
					HorizontalScrollView scroll = (HorizontalScrollView) parent.getParent();
					float diff = parent.getWidth() - scroll.getWidth();
					if (diff > 0) {
						Animator ani = ObjectAnimator.ofFloat(parent, "translationX", 0, -diff, 0);
						ani.setDuration(1000);
						ani.addListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								guideShowing = false;
								SPHelperTemp.getInstance().setBoolean("guideHighlight", true);
							}
						});
						ani.start();
						// Set after start; onAnimationEnd clears it again.
						guideShowing = true;
					}
				}
			});
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the guide plays, every touch is intercepted before it reaches the children.
		if (guideShowing) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During the guide, touches on the menu are consumed; all other touches get the default
		// handling.
		if (guideShowing && contains(event.getX(), event.getY())) {
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Must be set before the menu can be tapped; menuClickListener calls it on every tap.
	 */
	public void setListener(OnHighlightClickListener listener) {
		highlightClickListener = listener;
	}

    public void setOnParagraphExpressionClickListener(ParagraphExpressionManager.OnParagraphExpressionClickListener listener) {
        this.paragraphExpressionListener = listener;
    }

	/**
	 * Resets the geometry before placement. Width becomes the maximum and menuTotalHeight the base
	 * height for the current style. menuTop gets a provisional value, and a GlobalLayoutWaiter is
	 * registered that finishes placement once the dictionary result is in. Each call registers
	 * another waiter.
	 */
	public void setParams(int menuLeft, int menuBaseWidth, int menuMaxWidth, int listViewHeight, TwoPointF anchor, int windowWidth, int windowHeight, int showWindowPosition, int popupGap, int padding) {
		this.menuLeft = menuLeft;
		maxMenuWidth = menuMaxWidth;
		menuWidth = menuMaxWidth;
		if (isNewReadUi()) {
			menuTotalHeight = Util.dipToPixel(APP.getAppContext(), TTS_MENU_HEIGHT);
		} else {
			menuTotalHeight = Util.dipToPixel(APP.getAppContext(), DEFAULT_MENU_HEIGHT);
		}

		float yPos = anchor.mPoint1.y + (menuBaseHeight / 2);
		// A provisional top outside the window falls back to vertical centring. For example,
		// windowHeight 2000 and menuTotalHeight 136 give 932.
		if (yPos < 0 || yPos > windowHeight) {
			yPos = (windowHeight - menuTotalHeight) >> 1;
		}

		menuTop = (int) yPos;
		popPosition = showWindowPosition;

		// The waiter is attached to dictContainer's tree observer, so layouts caused by added
		// dictionary views also trigger it.
		ViewTreeObserver vto = dictContainer.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new GlobalLayoutWaiter(this, vto, windowWidth, padding, anchor, popupGap, windowHeight));
	}

	/**
	 * @param paintColor the paintColor to set
	 */
	public void setPaintColor(int paintColor) {
		// Read when a colour or the line button is tapped, and by refreshColorSelection.
		this.paintColor = paintColor;
	}

	/**
	 * @param showRubber the showRubber to set
	 */
	public void setShowRubber(boolean showRubber) {
		// Must be set before build to change the line button's label and icon.
		this.showRubber = showRubber;
	}

	/**
	 * Layout that draws the arrow. It receives the anchor in build, popPosition in
	 * loadEnterAnimation, and the final left edge from MenuPlacementRunnable.
	 */
	DictHighlightLinearLayout dictMidLayout;


	/**
	 * Tells dictMidLayout the arrow position and picks a 300ms animation: the open-bottom
	 * animation for a menu above the selection, the open-top one for a menu below. The middle
	 * position keeps the animation already loaded.
	 */
	final void loadEnterAnimation() {
		Context context = getContext();

		dictMidLayout.setArrowPosition(popPosition);
		switch (popPosition) {
			case 0:
				enterAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_dict_pop_open_bottom);
				enterAnimation.setDuration(300);
				break;
			case 1:
				enterAnimation = AnimationUtils.loadAnimation(context, R.anim.anim_dict_pop_open_top);
				enterAnimation.setDuration(300);
				break;
		}
	}

	/**
	 * Both animation hooks are left empty; the menu's own entry animation is started by
	 * MenuPlacementRunnable.
	 */
	@Override
	public void onCloseAnimation() {
	}

	@Override
	public void onEnterAnimation() {
	}

	/**
	 * Swaps the selector for the four colour icons and widens the menu by four icon steps, capped
	 * at maxMenuWidth. The buttons then slide in from the left while the icons appear one after
	 * another.
	 */
	private void showColorPicker() {
		colorSelector.setVisibility(View.GONE);
		colorLayout.setVisibility(View.VISIBLE);
		orangeIcon.setVisibility(View.VISIBLE);
		greenIcon.setVisibility(View.INVISIBLE);
		blueIcon.setVisibility(View.INVISIBLE);
		purpleIcon.setVisibility(View.INVISIBLE);

		DecelerateInterpolator i = new DecelerateInterpolator();
		// One step is an icon's diameter plus its left margin.
		final float distance = APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_diameter)
				+ APP.getResources().getDimensionPixelSize(R.dimen.highlight_color_margin_left);
		ViewGroup.LayoutParams params = menuView.getLayoutParams();
		if (params != null) {
			// For example, width 600 with a 60px step becomes 840, unless maxMenuWidth is smaller.
			params.width = Math.min((int) (params.width + (distance * 4)), maxMenuWidth);
			menuView.setLayoutParams(params);
		}

		// One flag per icon, so each icon's animation starts once, driven by lapWayIN's progress.
		final boolean[] next = { false, false, false, false };

		ObjectAnimator orangeIconlapIN = ObjectAnimator.ofFloat(orangeIcon, "alpha", 0, 1);
		orangeIconlapIN.setInterpolator(i);
		orangeIconlapIN.setDuration(100);
		final ObjectAnimator oIconLapIN = ObjectAnimator.ofFloat(greenIcon, "translationX", -distance, 0);
		oIconLapIN.setInterpolator(i);
		oIconLapIN.setDuration(100);
		final ObjectAnimator oIconLapIN1 = ObjectAnimator.ofFloat(blueIcon, "translationX", -distance, 0);
		oIconLapIN1.setInterpolator(i);
		oIconLapIN1.setDuration(100);
		final ObjectAnimator oIconLapIN2 = ObjectAnimator.ofFloat(purpleIcon, "translationX", -distance, 0);
		oIconLapIN2.setInterpolator(i);
		oIconLapIN2.setDuration(100);

		// The buttons start four steps to the left, where the icons now take space, and slide into
		// place over 400ms.
		ObjectAnimator lapWayIN = ObjectAnimator.ofFloat(lineClearText, "translationX", -4 * distance, 0);
		ObjectAnimator lapWayIN1 = ObjectAnimator.ofFloat(copyText, "translationX", -4 * distance, 0);
		ObjectAnimator lapWayIN3 = ObjectAnimator.ofFloat(errorText, "translationX", -4 * distance, 0);
		AnimatorSet as = new AnimatorSet();
		as.setDuration(ANIMATOR_SET_DURATION);
		as.setInterpolator(i);
		AnimatorSet.Builder builder = as.play(lapWayIN).with(lapWayIN1);
		// The dictionary entry and encyclopedia button slide only when visible.
		if (dictLayout.getVisibility() == View.VISIBLE) {
			ObjectAnimator lapWayIN2 = ObjectAnimator.ofFloat(dictLayout, "translationX", -4 * distance, 0);
			builder.with(lapWayIN2);
		}
		if (baikeText.getVisibility() == View.VISIBLE) {
			ObjectAnimator lapBaikeIn = ObjectAnimator.ofFloat(baikeText, "translationX", -4 * distance, 0);
			builder.with(lapBaikeIn);
		}
		builder.with(lapWayIN3);

		lapWayIN.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// Orange starts on the first frame, then green past 25%, blue past 50% and purple
				// past 75%. Because of the else-if chain, at most one icon starts per frame.
				float value = animation.getAnimatedFraction();
				if (!next[0]) {// 按进度依次播放
					next[0] = true;
					orangeIconlapIN.start();
					orangeIcon.setVisibility(View.VISIBLE);
				} else if (!next[1] && value > 0.25) {
					next[1] = true;
					oIconLapIN.start();
					greenIcon.setVisibility(View.VISIBLE);
				} else if (!next[2] && value > 0.5) {
					next[2] = true;
					oIconLapIN1.start();
					blueIcon.setVisibility(View.VISIBLE);
				} else if (!next[3] && value > 0.75) {
					next[3] = true;
					oIconLapIN2.start();
					purpleIcon.setVisibility(View.VISIBLE);
				}
			}
		});
		as.start();
	}

	/**
	 * Must be called after build, since shareText is assigned there.
	 */
	public void hideShare() {
		shareText.setVisibility(View.GONE);
	}

	public void hideError() {
		if (errorText != null) {
			errorText.setVisibility(View.GONE);
		}
	}

	/**
	 * Attached to the search and encyclopedia buttons only during build.
	 */
	public void setDictListener(View.OnClickListener listener) {
		dictClickListener = listener;
	}

	/**
	 * Without a fragment, the dictionary analytics in refreshDictState and queryDict do nothing.
	 */
	public void setBookBrowserFragment(BookBrowserFragment bookBrowserFragment) {
		this.bookBrowserFragment = bookBrowserFragment;
	}

	/**
	 * 获取笔记相关UI在窗口中的位置
	 */
	public int[] getNoteLocationOnScreen() {
		// Returns the window coordinates of dictSearchLayout, x then y.
		int[] loc = new int[2];
		dictSearchLayout.getLocationInWindow(loc);
		return loc;
	}

	/**
	 * Receives the translation of one word and builds the panel: rows are added to dictContainer,
	 * then refreshDictViews reveals it. Each callback ends with dictResultReady set to true, which
	 * lets GlobalLayoutWaiter run placement. The error and null paths also request a layout so
	 * that the waiter is triggered again.
	 */
	public class DictTranslateWordListener implements TranslateWordListener {

		private String word;
		private boolean isCiBa;
		private String supportBy;

		public DictTranslateWordListener(String word) {
			this.word = word;
		}

		/**
		 * Shows the title, scroll view and attribution. The encyclopedia button is hidden when the
		 * search button's text contains 百科, and shown otherwise.
		 */
		private void refreshDictViews() {
			if (dictTitleText != null) {
				dictTitleText.setText(word);
			}
			if (dictScrollView != null) {
				dictScrollView.setVisibility(View.VISIBLE);
				dictByLayout.setVisibility(View.VISIBLE);
				dictByText.setText(supportBy);
				if (dictTitleText != null) {
					dictTitleText.setVisibility(View.VISIBLE);
					if (baikeText != null) {
						if (baiduText.getText().toString().contains("百科")) {
							baikeText.setVisibility(View.GONE);
						} else {
							baikeText.setVisibility(View.VISIBLE);
						}
					}
				}
			}
		}

		/**
		 * Adds one item view per spelling. Each shows the pronunciation in brackets, then the
		 * non-empty meanings joined by newlines (each followed by its example from mWords unless
		 * isCiBa), then labelled phrase, antonym, synonym, usage and sentence lines. Parts that
		 * are empty hide their text views.
		 */
		private void addMeaningViews(DictParaphrasisInfo.CCMeanInfo ccMeanInfo) {
			if (ccMeanInfo.mSpells == null) {
				return;
			}
			for (int i = 0; i < ccMeanInfo.mSpells.length; i++) {
				DictParaphrasisInfo.CCSpell spell = ccMeanInfo.mSpells[i];
				View spellView = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);

				TextView pronTextView = (TextView) spellView.findViewById(R.id.dict_pron);
				// 发音拼写
				if (ccMeanInfo != null && !TextUtils.isEmpty(spell.mSpell)) {
					pronTextView.setText("[" + spell.mSpell + "] ");
				} else {
					pronTextView.setVisibility(View.GONE);
				}

				String content = "";
				if (spell.mMeans != null && spell.mMeans.length > 0) {
					for (int j = 0; j < spell.mMeans.length; j++) {
						String mean = spell.mMeans[j];
						if (!TextUtils.isEmpty(mean)) {
							if (j != 0) {
								content += "\n";
							}
							content += mean;
							if (!isCiBa) {
								// mWords is read at the meaning's index, so when isCiBa is false
								// it must be at least as long as mMeans.
								String sentence = spell.mWords[j];
								if (!TextUtils.isEmpty(sentence)) {
									content += "\n";
									content += "例句：";
									content += sentence;
								}
							}
						}
					}
				}
				if (!TextUtils.isEmpty(spell.mPhrase)) {
					content += "\n";
					content += "出自：";
					content += spell.mPhrase;
				}
				if (!TextUtils.isEmpty(spell.mAntonym)) {
					content += "\n";
					content += "反义词：";
					content += spell.mAntonym;
				}
				if (!TextUtils.isEmpty(spell.mSynonym)) {
					content += "\n";
					content += "同义词：";
					content += spell.mSynonym;
				}
				if (!TextUtils.isEmpty(spell.mUsage)) {
					content += "\n";
					content += "用法：";
					content += spell.mUsage;
				}
				if (!TextUtils.isEmpty(spell.mSentences)) {
					content += "\n";
					content += "例句：";
					content += spell.mSentences;
				}

				// The item is added even when both its pronunciation and content are hidden.
				TextView contentTextView = (TextView) spellView.findViewById(R.id.dict_content);
				if (TextUtils.isEmpty(content)) {
					contentTextView.setVisibility(View.GONE);
				} else {
					contentTextView.setText(content);
				}

				dictContainer.addView(spellView);
			}
		}

		/**
		 * Marks the result ready and requests a layout, so the waiting GlobalLayoutWaiter places
		 * the menu without a dictionary panel.
		 */
		@Override
		public void TranslateError() {
			dictResultReady = true;
			dictLayout.requestLayout();
			BEvent.event("auto_exp", 0); // 统计
		}

		/**
		 * A null result is handled like an error, except that no analytics event is sent.
		 */
		@Override
		public void TranslateOk(DictParaphrasisInfo info) {
			if (info == null) {
				dictResultReady = true;
				dictLayout.requestLayout();
				return;
			} else {
				BEvent.event("auto_exp", 1); // 统计
			}

			DictParaphrasisInfo.DictYbsInfo[] ybsInfos = info.mYbsInfos;
			DictParaphrasisInfo.DictBxInfo bx = info.mBxInfo;
			// When the array of CC meanings is present, the single mCCInfo is not shown.
			if (info.mCCInfos != null) {
				for (int i = 0; i < info.mCCInfos.length; i++) {
					DictParaphrasisInfo.CCMeanInfo ccMeanInfo = info.mCCInfos[i];
					if (ccMeanInfo != null) {
						addMeaningViews(ccMeanInfo);
					}
				}
			} else if (info.mCCInfo != null && info.mCCInfo.mSpells != null) {
				addMeaningViews(info.mCCInfo);
			}


			if (info.mYbsInfos != null) {
				// A 1px tiled-bitmap divider with 5dp vertical and 12dp horizontal margins
				// separates the CC meanings from the entries below, but only when mCCInfo has
				// spellings.
				if (info.mCCInfo != null && info.mCCInfo.mSpells != null){
					Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dict_h_line);
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					bd.setTileModeX(Shader.TileMode.REPEAT);
					bd.setDither(true);// 防止抖动
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, 1);
					param.topMargin = Util.dipToPixel(getContext(), 5);
					param.bottomMargin = Util.dipToPixel(getContext(), 5);
					param.leftMargin = Util.dipToPixel(getContext(), 12);
					param.rightMargin = Util.dipToPixel(getContext(), 12);
					View view = new View(getContext());
					view.setBackgroundDrawable(bd);
					view.setLayoutParams(param);
					dictContainer.addView(view, param);
				}
				// Number of Chinese characters in the word. Above zero, each item's language view
				// gets icon_dict_en.
				int wordZhCount = STR.chineseLength(word);

				for (int i = 0; i < ybsInfos.length; i++) {
					String pron = "";
					String content = "";

					DictParaphrasisInfo.DictYbsInfo ybsInfo = ybsInfos[i];

					View spellView = View.inflate(getContext(), R.layout.read_highlight_dict_item, null);

					TextView pronTextView = (TextView) spellView.findViewById(R.id.dict_pron);

					// Pronunciation text: UK, US and other forms in brackets, then, when any word
					// form is present, a new line listing the forms with their labels.
					if (!TextUtils.isEmpty(ybsInfo.mDjFy)) {
						pron += "UK：[" + ybsInfo.mDjFy + "] ";
					}

					if (!TextUtils.isEmpty(ybsInfo.mKkFy)) {
						pron += "US：[" + ybsInfo.mKkFy + "]";
					}

					if (!TextUtils.isEmpty(ybsInfo.mCoFy)) {
						pron += "[" + ybsInfo.mCoFy + "]";
					}
					if (bx != null) {// 词语变换
						if (!(TextUtils.isEmpty(bx.mPast)
								&& TextUtils.isEmpty(bx.mIng)
								&& TextUtils.isEmpty(bx.mDone)
								&& TextUtils.isEmpty(bx.mThird)
								&& TextUtils.isEmpty(bx.mPl))) {
							pron += "\n";
						}

						if (!TextUtils.isEmpty(bx.mPast)) {
							pron += "过去式：";
							pron += bx.mPast;
						}
						if (!TextUtils.isEmpty(bx.mIng)) {
							pron += "进行时：";
							pron += bx.mIng;
						}
						if (!TextUtils.isEmpty(bx.mDone)) {
							pron += "过去分词：";
							pron += bx.mDone;
						}
						if (!TextUtils.isEmpty(bx.mThird)) {
							pron += "第三人称：";
							pron += bx.mThird;
						}
						if (!TextUtils.isEmpty(bx.mPl)) {
							pron += "复数：";
							pron += bx.mPl;
						}
					}

					pronTextView.setText(pron);
					if (TextUtils.isEmpty(pron)) {
						pronTextView.setVisibility(View.GONE);
					}

					TextView contentTextView = (TextView) spellView.findViewById(R.id.dict_content);
					if (ybsInfo.mCxsInfo != null) {
						// Each block after the first starts on a new line. A block is the
						// part-of-speech line followed by its senses joined by full-width
						// semicolons; for example, mCx "n." with senses a and b gives "n.\na；b".
						// mJxs must not be null.
						for (int j = 0; j < ybsInfo.mCxsInfo.length; j++) {
							DictParaphrasisInfo.DictCxsInfo cxsInfo = ybsInfo.mCxsInfo[j];
							if (j != 0) {
								content += "\n";
							}
							if (!TextUtils.isEmpty(cxsInfo.mCx)) {
								content += cxsInfo.mCx + "\n";
							}
							for (int k = 0; k < cxsInfo.mJxs.length; k++) {
								content += cxsInfo.mJxs[k];
								if (k < cxsInfo.mJxs.length - 1) {
									content += "；";
								}
							}
						}
						contentTextView.setText(content);
					}


					//判断中英文
					if (wordZhCount > 0) {
						//表示中文
						ImageView tipLangView = spellView.findViewById(R.id.dict_lang);
						if (tipLangView != null) {
							tipLangView.setImageResource(R.drawable.icon_dict_en);
						}
					}
					// Entries with neither pronunciation nor content are not added.
					if (!TextUtils.isEmpty(pron) || !TextUtils.isEmpty(content)) {
						dictContainer.addView(spellView);
					}
				}
			}
			// The panel is revealed before the flag is set. Adding views to dictContainer has
			// already requested a layout, and that layout lets the waiting GlobalLayoutWaiter
			// proceed.
			refreshDictViews();
			dictResultReady = true;
		}

		public void setIsCiBa(boolean isCiBa) {
			this.isCiBa = isCiBa;
		}

		public void setSupportBy(String supportBy) {
			this.supportBy = supportBy;
		}

		/**
		 * Variant for a dictionary that supplies a ready-made view, which is added as is.
		 */
		@Override
		public void TranslateOk(View view) {
			if (view == null) {
				dictResultReady = true;
				dictLayout.requestLayout();
				return;
			} else {
				BEvent.event("auto_exp", 1); // 统计
			}
			dictContainer.addView(view);
			refreshDictViews();
			dictResultReady = true;
		}
	}
}
