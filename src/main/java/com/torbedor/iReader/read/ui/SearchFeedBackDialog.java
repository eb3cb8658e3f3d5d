/*
 * Builds a feedback dialog with a book-name field, a detail field, a close icon and a submit
 * button, and passes clicks and dismissal to a caller-supplied SearchFeedBackClickListener. The
 * view tree is inflated in the constructor, but the content view and click listeners are only
 * attached in onCreate. show and dismiss are routed through DialogMidDrawAdProxy, which then calls
 * showOriginal or dismissOriginal to do the real work. Exposure and click events go to
 * MineRely.sensorsTrack only after setEventParams has been called, and
 * GlobalFieldRely.isShowingGlobalDialog is true from show until dismiss.
 */
package com.torbedor.iReader.read.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowLinearLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

public class SearchFeedBackDialog extends Dialog implements View.OnClickListener {
    private View mRootView;
    public ImageView mCloseButton;
    private TextView mPushButton;

    public EditText mExitDetail;
    public EditText mExitBookName;
    private SearchFeedBackClickListener mListener;
    private NightShadowLinearLayout mLayout;
    /**
     * False until setEventParams, so by default no analytics events are sent.
     */
    private boolean eventEnable;
    private String event_page;

    public SearchFeedBackDialog(@NonNull Context context) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_ReadPage);
        init(context);
    }

    private void init(Context context) {
        mRootView = View.inflate(context, R.layout.dialog_search_feedback, null);
        mLayout = (NightShadowLinearLayout) mRootView.findViewById(R.id.search_feedback_layout);
        mLayout.setCorners(Util.dipToPixel(APP.getResources(), 10), 15);
        mCloseButton = (ImageView) mRootView.findViewById(R.id.search_feedback_close);
        mExitBookName = (EditText) mRootView.findViewById(R.id.search_feedback_book_name);
        mExitDetail = (EditText) mRootView.findViewById(R.id.search_feedback_detail);
        mPushButton = (TextView) mRootView.findViewById(R.id.Id_push_feedback);
        // Touches outside the dialog do not close it; the close icon does.
        setCanceledOnTouchOutside(false);
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                GlobalFieldRely.isShowingGlobalDialog = false;
                // Called without a null check, so a listener must be set before the dialog is
                // dismissed or this throws a NullPointerException.
                mListener.onDismiss();
            }
        });
    }

    public EditText getExitBookName() {
        return mExitBookName;
    }

    public EditText getExitDetail() {
        return mExitDetail;
    }

    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The listener hears about the close first, then dismiss runs through the proxy (which
        // also fires onDismiss), then the click event is sent.
        if (v == mCloseButton) {
            if (mListener != null) {
                mListener.onCloseClick(this);
            }
            this.dismiss();
            onClickEvent("关闭");
        }

        // Submit does not dismiss the dialog; closing after a submit is left to the listener.
        if (v == mPushButton) {
            if (mListener != null) {
                mListener.onPushClick(this);
            }
            onClickEvent("提交");
        }
        // Runs for every click handled here, whichever view it came from.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Sends a click_window event with the page set in setEventParams and the given button label;
     * returns at once when events are off, and JSON errors are only printed.
     */
    public void onClickEvent(String button) {
        if (!eventEnable) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("page", event_page);    //页面名称
            data.put("block", "弹窗");    //区块名称
            data.put("position", "搜索反馈弹窗");    //坑位名称
            data.put("content", "搜索反馈弹窗");        //内容名称
            data.put("button", button);    //按钮名称
            MineRely.sensorsTrack("click_window", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content and listeners are set here rather than in the constructor, so the buttons only
        // respond once the dialog has been created on its first show.
        setContentView(mRootView);

        mPushButton.setOnClickListener(this);
        mCloseButton.setOnClickListener(this);
    }

    /**
     * Sends a popup_Window event each time showOriginal runs, if setEventParams was called.
     */
    public void onExpose() {
        if (!eventEnable) {
            return;
        }
        try {
            JSONObject data = new JSONObject();
            data.put("page", event_page);    //页面名称
            data.put("block", "弹窗");    //区块名称
            data.put("position", "搜索反馈弹窗");    //坑位名称
            data.put("content", "搜索反馈弹窗");        //内容名称
            MineRely.sensorsTrack("popup_Window", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setBookName(String bookname) {
        // Keeps only the first 20 characters, e.g. a 25-character title loses its last 5; null is
        // passed to setText unchanged.
        if (bookname != null && bookname.length() > 20) {
            mExitBookName.setText(bookname.substring(0, 20));
        } else {
            mExitBookName.setText(bookname);
        }
    }

    public void setEventParams(String eventPage) {
        eventEnable = true;
        event_page = eventPage;
    }

    public void setOpenPushDialogClickListener(SearchFeedBackClickListener listener) {
        mListener = listener;
    }

    @Override
    public void show() {
        // The proxy does its ad handling and then calls showOriginal in a finally block.
        DialogMidDrawAdProxy.DialogMidDrawAdProxy_proxyShow(this);
    }

    /* package */void showOriginal() {
        // super.show comes first so the dialog is created and visible before the detail field
        // takes focus and the exposure event is sent.
        super.show();
        GlobalFieldRely.isShowingGlobalDialog = true;
        mExitDetail.requestFocus();
        onExpose();
    }

    @Override
    public void dismiss() {
        // The proxy updates the ad flag and then calls dismissOriginal in a finally block.
        DialogMidDrawAdProxy.DialogMidDrawAdProxy_proxyDismiss(this);
    }

    /* package */void dismissOriginal() {
        super.dismiss();
    }


    /**
     * Callbacks for the close icon, the submit button and any dismissal; onDismiss also follows
     * onCloseClick when the close icon is tapped.
     */
    public interface SearchFeedBackClickListener {
        void onCloseClick(SearchFeedBackDialog dialog);

        void onPushClick(SearchFeedBackDialog dialog);

        void onDismiss();
    }
}
