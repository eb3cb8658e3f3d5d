/*
 * Shows a bottom-anchored recommendation dialog that lists three books at a time from a larger
 * list. setRecommendData stores the list, and each refresh takes the next three books, wrapping
 * round to the start. Clicks on close and exit go to a DialogListener, and a book tap opens its
 * url. Showing, clicking and book exposure each send an analytics event tagged with the main book
 * set by setMainBook, so setMainBook should be called before show. show and dismiss route through
 * DialogWindowProxy, while original$show does the window setup and sets the global dialog flag
 * that onClick clears.
 */
package com.torbedor.iReader.read.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dj.cihuai.R;
import com.dj.cihuai.recommend.bean.RecommendBookBean2;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.Entrance.BookEntrance;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//推书弹窗
public class RetentionRecommendBooksDialog extends AlertDialog implements View.OnClickListener {

	//region About View
	private RetentionRecommendBooksAdapter adapter;
	private ImageView backButton;
	private TextView titleView;
	private View rootView;
	private RecyclerView recyclerView;
	private TextView btnLeft;
	private TextView btnRight;
	private ViewGroup rightContainer;
	private ImageView rightIcon;
	//endregion

	private int nextIndex;
	/**
	 * Number of books shown per page and requested by each refresh.
	 */
	private final int displayCount = 3;

	/**
	 * Full recommendation list, cycled through by nextBooks; null until setRecommendData accepts
	 * data.
	 */
	private List<RecommendBookBean2.BookBean> books = null;

	/**
	 * The view tree is inflated here rather than in onCreate, so adapter exists before
	 * setRecommendData is called.
	 */
	public RetentionRecommendBooksDialog(@NonNull Activity activity) {
		super(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
		nextIndex = 0;
		this.activity = activity;
		initView();
	}

	private Activity activity;
	private DialogListener dialogListener = null;


	public void setMainBook(int bookId, String bookName) {
		this.mainBookId = bookId;
		this.mainBookName = bookName;
	}

	public void setRecommendData(RecommendBookBean2 data) {
		if (data == null) {
			return;
		}

		// Lists with fewer than three books are ignored, and whatever the adapter already shows
		// stays.
		if (data.books == null || data.books.size() < 3) {
			return;
		}

		books = data.books;
		// Restarts the cycle so a new list always opens on its first book.
		nextIndex = 0;
		adapter.setData(nextBooks(displayCount));
	}

	/**
	 * Returns i books starting at nextIndex and advances nextIndex past them; for example, with 5
	 * books, nextIndex 3 and i 3, it returns indexes 3, 4 and 0 and leaves nextIndex at 1.
	 */
	public List<RecommendBookBean2.BookBean> nextBooks(int i) {
		// Returns null while no list of at least three books has been accepted.
		if (books == null || books.size() < 3) {
			return null;
		}

		List<RecommendBookBean2.BookBean> bookBeanList = new ArrayList<>();

		//如果越界,则回到第一本书,然后取3本书的内容,因此长度仍然是3
		for (int index = 0; index < i; index++) {
			bookBeanList.add(books.get(nextIndex));
			//由于存在越界的场景,所以此处使用取模的方式获取索引
			nextIndex = (nextIndex + 1) % books.size();
		}

		return bookBeanList;

	}


	public interface DialogListener {
		void onExitReading();

		void onClose();
	}

	/**
	 * The listener decides what closing and exiting do; onClick never dismisses the dialog itself.
	 */
	public void setDialogListener(DialogListener listener) {
		this.dialogListener = listener;
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		// Rapid repeat clicks and null views are only reported to auto-tracking and take no
		// action.
		if (Util.inQuickClick() || v == null) {
			SensorsDataAutoTrackHelper.trackViewOnClick(v);
			return;
		}
		// Cleared on every handled click, including the refresh, which keeps the dialog open.
		GlobalFieldRely.isShowingGlobalDialog = false;
		if (v == backButton) {
			trackClick("关闭");
			if (dialogListener != null) {
				dialogListener.onClose();
			}
		} else if (v == btnLeft) {
			trackClick("退出阅读");
			if (dialogListener != null) {
				dialogListener.onExitReading();
			}
		} else if (v == rightContainer) {
			trackClick("换一换");
			refreshBooks();
		}
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	/**
	 * Each press shows the next three books, so with exactly three books the same ones reappear.
	 */
	private void refreshBooks() {
		adapter.setData(nextBooks(displayCount));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(rootView);
		// Lets a tap outside the dialog cancel it without going through onClick.
		setCanceledOnTouchOutside(true);
	}

	private void initView() {
		// Inflated with the activity as context and no parent; the root is attached later by
		// setContentView in onCreate.
		rootView = View.inflate(activity, R.layout.dialog_retention_of_recommended_books, null);
		backButton = rootView.findViewById(R.id.iv_back);
		titleView = rootView.findViewById(cn.jy.ad.sdk.R.id.tv_title);
		recyclerView = rootView.findViewById(R.id.recycler_view);
		btnLeft = rootView.findViewById(R.id.btn_left);
		btnRight = rootView.findViewById(R.id.btn_right);
		rightContainer = rootView.findViewById(R.id.right_container);
		rightIcon = rootView.findViewById(R.id.iv_right);

		// 事件注册
		backButton.setOnClickListener(this);
		btnLeft.setOnClickListener(this);
		rightContainer.setOnClickListener(this);

		initRecyclerView();

	}

	private void initRecyclerView() {
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));

		adapter = new RetentionRecommendBooksAdapter();
		adapter.setItemListener(new RetentionRecommendBooksAdapter.ItemListener<RecommendBookBean2.BookBean>() {
			@Override
			public void onItemClick(int position, RecommendBookBean2.BookBean data) {
				if (data == null) {
					return;
				}
				// Adapter positions are zero-based, so the first row is reported as
				// position_number 1.
				trackBookClick(String.valueOf(data.bookId), data.name, position + 1);
				openBookUrl(data.url);
			}

			@Override
			public void onItemExposure(int position, RecommendBookBean2.BookBean data) {
				if (data == null) {
					return;
				}
				trackBookExposure(String.valueOf(data.bookId), data.name, position + 1);
			}
		});

		recyclerView.setAdapter(adapter);

	}

	// 打开推荐书籍的 Url
	private void openBookUrl(String bookUrl) {
		// Empty or null urls are ignored, as is a missing activity.
		if (TextUtils.isEmpty(bookUrl)) {
			return;
		}
		if (activity == null) {
			return;
		}
		// Spaces are stripped from the url before it is opened.
		bookUrl = bookUrl.replace(" ", "");
		BookEntrance.openUrl(bookUrl, null);
	}

	/**
	 * Holds the actual display steps; any exception is logged so a failed show cannot crash the
	 * caller.
	 */
	final void original$show() {
		try {
			Window window = getWindow();
			if (window == null) {
				super.show();
			} else {
				// The window-flag call comes before super.show and the navigation-bar calls after
				// it, wrapping the moment the dialog appears.
				SystemBarUtil.dialogWindowFocusNotAle(window);
				super.show();

				SystemBarUtil.dialogWindowHideNavigationBar(window);
				SystemBarUtil.dialogWindowClearFocusNotAle(window);
				WindowManager.LayoutParams layoutParams = window.getAttributes();
				// Places the dialog at the bottom, full screen width, as tall as its content.
				layoutParams.gravity = Gravity.BOTTOM;
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				window.setAttributes(layoutParams);
				window.setWindowAnimations(R.style.animation_default_dialog_buttom);
			}

			// Set only after the window is shown; onClick resets it.
			GlobalFieldRely.isShowingGlobalDialog = true;

			trackWindowExposure();
		} catch (Exception e) {
			LOG.e(e);
		}
	}


	final void original$dismiss() {
		super.dismiss();
	}

	@Override
	public void show() {
		// Hands the dialog to DialogWindowProxy instead of showing it directly.
		DialogWindowProxy.showDialog(this);
	}

	@Override
	public void dismiss() {
		DialogWindowProxy.dismissDialog(this);
	}

	//region Track
	private int mainBookId;
	private String mainBookName;


	private void trackWindowExposure() {
		// mainBookId defaults to 0, so without setMainBook the events carry main_book_id "0".
		String sMainBookId = String.valueOf(mainBookId);
		String mainBookName = this.mainBookName;
		// Analytics failures are swallowed so tracking never affects the dialog.
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("position", "推书弹窗曝光");
			jsonObj.put("window_name", "推书弹窗");
			if (!TextUtils.isEmpty(mainBookName)) {
				jsonObj.put("main_book_name", mainBookName);
			}

			if (!TextUtils.isEmpty(sMainBookId)) {
				jsonObj.put("main_book_id", sMainBookId);
			}
			SensorsDataHelper.trackEvent2("pop_window", jsonObj);
		} catch (Exception e) {
		}
	}

	/**
	 * content is the label of the pressed control, sent as the content field.
	 */
	private void trackClick(String content) {
		String sMainBookId = String.valueOf(mainBookId);
		String mainBookName = this.mainBookName;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("position", "推书弹窗点击");
			jsonObj.put("window_name", "推书弹窗");
			if (!TextUtils.isEmpty(mainBookName)) {
				jsonObj.put("main_book_name", mainBookName);
			}
			if (!TextUtils.isEmpty(sMainBookId)) {
				jsonObj.put("main_book_id", sMainBookId);
			}
			if (!TextUtils.isEmpty(content)) {
				jsonObj.put("content", content);
			}
			SensorsDataHelper.trackEvent2("click_window", jsonObj);
		} catch (Exception e) {
		}
	}


	/**
	 * Sent once per onItemExposure callback, carrying the book shown and its 1-based row.
	 */
	private void trackBookExposure(String bookId, String bookName, int positionNumber) {
		String sMainBookId = String.valueOf(mainBookId);
		String mainBookName = this.mainBookName;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("position", "推书弹窗书籍曝光");
			jsonObj.put("window_name", "推书弹窗");
			if (!TextUtils.isEmpty(bookId)) {
				jsonObj.put("book_id", bookId);
			}
			if (!TextUtils.isEmpty(bookName)) {
				jsonObj.put("book_name", bookName);
			}

			if (!TextUtils.isEmpty(mainBookName)) {
				jsonObj.put("main_book_name", mainBookName);
			}

			if (!TextUtils.isEmpty(sMainBookId)) {
				jsonObj.put("main_book_id", sMainBookId);
			}
			jsonObj.put("position_number", String.valueOf(positionNumber));
			SensorsDataHelper.trackEvent2("get_window_content", jsonObj);
		} catch (Exception e) {
		}
	}


	/**
	 * Uses the same click_window event as trackClick, told apart by its position value and book
	 * fields.
	 */
	private void trackBookClick(String bookId, String bookName, int positionNumber) {
		String sMainBookId = String.valueOf(mainBookId);
		String mainBookName = this.mainBookName;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("position", "推书弹窗书籍点击");
			jsonObj.put("window_name", "推书弹窗");
			if (!TextUtils.isEmpty(bookId)) {
				jsonObj.put("book_id", bookId);
			}
			if (!TextUtils.isEmpty(bookName)) {
				jsonObj.put("book_name", bookName);
			}

			if (!TextUtils.isEmpty(mainBookName)) {
				jsonObj.put("main_book_name", mainBookName);
			}

			if (!TextUtils.isEmpty(sMainBookId)) {
				jsonObj.put("main_book_id", sMainBookId);
			}
			jsonObj.put("position_number", String.valueOf(positionNumber));
			SensorsDataHelper.trackEvent2("click_window", jsonObj);
		} catch (Exception e) {
		}
	}


	//endregion
}
