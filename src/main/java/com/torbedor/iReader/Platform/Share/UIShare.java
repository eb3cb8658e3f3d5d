/*
 * Builds and runs a share sheet dialog: a title, a horizontally scrolling row of share targets
 * and, optionally, a caller-supplied preview view above them. The constructor builds the whole
 * view tree through create(). setShareData stores the message and installs the listener that
 * performs the share. onCreate fills the row from Share's registered types, adding a save-image
 * entry for image messages. Tapping an item reports its position to the ShareActionListener,
 * passes the chosen ShareEnum to the ShareUiListener and dismisses. show and dismiss delegate to
 * UIShareHook, while showWindow and dismissSafely call the Dialog's own show and dismiss directly.
 */
package com.torbedor.iReader.Platform.Share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.dj.cihuai.permission.PermissionUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ReboundScrollViewHorizontal;

import java.util.ArrayList;
import java.util.List;

public class UIShare extends Dialog {

    /**
     * Window animation applied in showWindow. A value of 0 skips setWindowAnimations.
     */
    private int animationStyle = R.style.Animation_menuAnim;

    /**
     * Window width in pixels, or 0 to pick a default from gravity in showWindow.
     */
    private int width;

    /**
     * Window height in pixels, or 0 for WRAP_CONTENT.
     */
    private int height;

    /**
     * Window gravity. It starts as Gravity.BOTTOM in the constructor and can be changed through
     * init.
     */
    private int gravity;

    private ShareItemRow shareRow;

    private BaseAdapter adapter;
    /**
     * Set by setShareData. onCreate reads it to decide whether to add the save-image item, so it
     * must be set before the dialog is first created.
     */
    private MessageReq messageReq;

    /**
     * Replaced on every setShareData call, so a listener set earlier through setUIListenerShare is
     * overwritten by it.
     */
    private ShareUiListener uiListener;

    private FrameLayout customViewContainer;
    private ScrollView scrollView;
    public ShareActionListener mListener;
    
    public interface ShareActionListener {
        public void onShareSelected(int postion);

        public void onCancel();
    }


    Activity activity;


    /**
     * create() runs here, so the activity must be non-null; the Util, NightShadowFrameLayout and
     * TextView calls in create use it immediately.
     */
    public UIShare(Activity c) {
        super(c, R.style.DialogYesDimEnabled);
        activity = c;
        gravity = Gravity.BOTTOM;
        create();
    }

    
    /**
     * Returns false, so the touch is not consumed. Touches that no child handles reach the root
     * layout and close the dialog.
     */
    private boolean onTouchOutside(View v, MotionEvent event) {
        this.dismiss();
        return false;
    }

    /**
     * Forwards input to the activity's onUserInteraction, because events delivered to the dialog
     * window do not otherwise reach it.
     */
    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }

    @SensorsDataInstrumented
    private void onBackgroundClick(View view) {
        this.dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    /**
     * Window attributes are applied only when the dialog is not already showing. The cancel and
     * dismiss listeners are reinstalled on every call. Calling init beforehand sets gravity and
     * size; with init(Gravity.CENTER, 0, 0), width and height both become WRAP_CONTENT.
     */
    final void showWindow() {
        if (!isShowing()) {
            WindowManager.LayoutParams p = getWindow().getAttributes();
            if (width != 0) {
                p.width = width;
            } else {
                p.width = gravity == Gravity.CENTER ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (height != 0) {
                p.height = height;
            } else {
                p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            p.gravity = gravity;
            getWindow().setAttributes(p);
            if (animationStyle != 0) {
                getWindow().setWindowAnimations(this.animationStyle);
            }
            if (activity != null) {
                SystemBarUtil.dialogWindowFocusNotAle(getWindow());
            }
        }
        // Calls super.show, not this.show, so the UIShareHook routing in the overridden show is
        // bypassed here.
        this.setOnCancelListener(new CancelListener());
        this.setOnDismissListener(new DismissListener());
        super.show();
        // These SystemBarUtil calls pair with the one before super.show and must stay after it,
        // once the window is attached.
        if (activity != null) {
            SystemBarUtil.dialogWindowHideNavigationBar(getWindow());
            SystemBarUtil.dialogWindowClearFocusNotAle(getWindow());
        }
    }

    /**
     * When a reader activity of type Activity_BookBrowser_TXT hosts the dialog, cancelling closes
     * the navigation bar again; other activities are left untouched.
     */
    private class CancelListener implements OnCancelListener {
        @Override
        public void onCancel(DialogInterface dialog) {
            if (activity == null) {
                return;
            }
            if (activity instanceof Activity_BookBrowser_TXT) {
                SystemBarUtil.closeNavigationBar(activity);
            }
        }
    }

    /**
     * Same as CancelListener, but for every dismissal, including those that do not go through
     * cancel.
     */
    private class DismissListener implements OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (activity == null) {
                return;
            }
            if (activity instanceof Activity_BookBrowser_TXT) {
                SystemBarUtil.closeNavigationBar(activity);
            }
        }
    }

    /**
     * Exceptions from the Dialog's own dismiss are not rethrown; they are wrapped and passed to
     * CrashHandler under a fixed tag.
     */
    final void dismissSafely() {
        try {
            super.dismiss();
        } catch (Exception e) {
            CrashHandler.throwCustomCrash("DJ_CRASH_UIShare", new Throwable(e));
        }
    }

    /**
     * Builds the view tree. A root frame holds a scroll view for an optional custom view, inset
     * 180dp from the bottom, and a bottom-aligned column with a title, the icon row and a 1px
     * divider. The scroll area starts hidden until setShareData supplies a view.
     */
    public void create() {
        int padding = Util.dipToPixel2(activity, 7);
        int padding6 = Util.dipToPixel2(activity, 16);

        FrameLayout layout = new NightShadowFrameLayout(activity);
        layout.setClipChildren(false);
        layout.setClipToPadding(false);
        layout.setOnTouchListener(this::onTouchOutside);
        setContentView(layout);

        scrollView = new ScrollView(activity);
        scrollView.setFillViewport(true);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPadding(Util.dipToPixel2(activity, 15), Util.dipToPixel2(activity, 20), Util.dipToPixel2(activity, 15), Util.dipToPixel2(activity, 20));
        scrollView.setSmoothScrollingEnabled(true);
        scrollView.setClipChildren(false);
        scrollView.setClipToPadding(false);
        customViewContainer = new FrameLayout(activity);
        // A click on the empty area around the custom view dismisses the dialog, like a touch
        // outside.
        customViewContainer.setOnClickListener(this::onBackgroundClick);
        scrollView.addView(customViewContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // The 180dp bottom margin keeps the custom view above the share column at the bottom.
        params.bottomMargin = Util.dipToPixel(getContext(), 180);
        layout.addView(scrollView, params);
        scrollView.setVisibility(View.GONE);
        customViewContainer.setVisibility(View.GONE);

        LinearLayout contentView = new LinearLayout(activity);
        contentView.setId(R.id.id_layout_share);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setClipToPadding(false);
        contentView.setClipChildren(false);
        FrameLayout.LayoutParams llParmas = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llParmas.gravity = Gravity.BOTTOM;
        layout.addView(contentView, llParmas);

        TextView shareTsxt = new TextView(activity);
        shareTsxt.setTextColor(activity.getResources().getColor(R.color.theme_color_tab_select));
        shareTsxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        shareTsxt.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        shareTsxt.setPadding(Util.dipToPixel2(16), 0, 0, 0);
        shareTsxt.setText(activity.getString(R.string.share_to));
        shareTsxt.setBackgroundResource(R.drawable.share_title_bg_corners);
        contentView.addView(shareTsxt, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Util.dipToPixel2(34)));

        HorizontalScrollView iconsScrollView = new ReboundScrollViewHorizontal(activity);
        iconsScrollView.setFillViewport(true);
        iconsScrollView.setVerticalScrollBarEnabled(false);
        iconsScrollView.setSmoothScrollingEnabled(true);
        iconsScrollView.setClipChildren(false);
        iconsScrollView.setClipToPadding(false);
        iconsScrollView.setBackgroundColor(Color.WHITE);
        // Filled in onCreate from the adapter. It is a plain LinearLayout, so every item is
        // created at once.
        shareRow = new ShareItemRow(activity);
        shareRow.setPadding(padding, padding6, padding, padding6);
        shareRow.setHorizontalScrollBarEnabled(false);
        iconsScrollView.setHorizontalScrollBarEnabled(false);
        shareRow.setOrientation(LinearLayout.HORIZONTAL);
        iconsScrollView.addView(shareRow, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.addView(iconsScrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        View line = new View(activity);
        line.setBackgroundColor(activity.getResources().getColor(R.color.item_h4_text_color));
        contentView.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        // Combined with onTouchOutside, touches outside the window or on the empty root area both
        // close the sheet.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Each of these three dispatch overrides notifies the activity first and then lets the Dialog
     * handle the event as usual.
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

    /**
     * Values are only read by showWindow, so they take effect on the next show when the dialog is
     * not already showing.
     */
    public void init(int gravity, int width, int height) {
        this.gravity = gravity;
        this.width = width;
        this.height = height;
    }
    

    /**
     * Runs when the dialog is first created. The share types are copied into a new list, so
     * appending the save-image item does not change Share's own list.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<ShareItem> shareTypes = new ArrayList(Share.getInstance().getShareTypes());
        // Only image messages get the extra local-save item, with type "save_image".
        if (messageReq instanceof MessageReqImage) {
            ShareItem shareItem = new ShareItem();
            shareItem.name = "保存本地";
            shareItem.type = "save_image";
            shareTypes.add(shareItem);
        }
        adapter = new ShareGridAdapter(shareTypes, activity.getApplicationContext());
        shareRow.setAdapter(adapter);
        shareRow.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                final ShareItem data = (ShareItem) adapter.getItem(position);
                // Saving an image needs storage permission. Without it, the share is deferred to
                // the permission flow and this call returns without sharing or dismissing.
                if (data.getShareEnum() == ShareEnum.SAVE_IMAGE) {
                    //保存图片需要文件读写权限
                    if (!PermissionUtils.isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // The first Runnable repeats the normal selection path: notify, share,
                        // dismiss. The later one opens this app's details page in system settings.
                        PluginRely.checkPermissionIfNotRequest(
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                                "需要使用文件存储权限才能完成图片保存，是否现在设置?",
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mListener != null) {
                                            mListener.onShareSelected(position);
                                        }
                                        if (uiListener != null) {
                                            uiListener.onShare2(data.getShareEnum());
                                        }
                                        dismiss();
                                    }
                                },
                                null,
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        PermissionUtils.openAppDetailsSettings(APP.getCurrActivity(), APP.getPackageName());
                                    }
                                },
                                null);
                        
                        return;
                    }
                }
                // Order matters: the position listener is told first, then the ShareUiListener
                // runs the share, and only then the dialog is dismissed.
                if (mListener != null) {
                    mListener.onShareSelected(position);
                }
                if (uiListener != null) {
                    uiListener.onShare2(data.getShareEnum());
                }
                dismiss();
            }
        });
    }

    public void setOnShareListener(ShareActionListener listener) {
        mListener = listener;
    }

    /**
     * Passing no view hides the preview area and skips screenshot capture.
     */
    public void setShareData(MessageReq mesage) {
        setShareData(null, mesage, null);
    }


    public void setUIListenerShare(ShareUiListener listener) {
        this.uiListener = listener;
    }

    public void setShareData(final View view, final MessageReq mesage) {
        setShareData(view, mesage, null);
    }

    /**
     * The view, if given, is detached from its current parent before it is added, since a view
     * with a parent cannot be added to another ViewGroup. The installed listener captures the view
     * and message, so a later call replaces both.
     */
    public void setShareData(final View view, final MessageReq mesage, OnShareSuccessListener loginListener) {
        messageReq = mesage;
        if (view != null) {
            ViewParent parent = view.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(view);
            }
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            customViewContainer.addView(view, params);
            scrollView.setVisibility(View.VISIBLE);
            customViewContainer.setVisibility(View.VISIBLE);
        } else {
            scrollView.setVisibility(View.GONE);
            customViewContainer.setVisibility(View.GONE);
        }
        setUIListenerShare(new ShareUiListener() {
            @Override
            public void onShare2(ShareEnum shareEnum) {
                if (view != null) {
                    // For an image message with no image URL, the preview view is captured and
                    // written as a PNG in the cache dir. Its path becomes the URL; for a message
                    // whose hashCode is 42, the file is cacheDir + "screen_42.png". Because the
                    // URL is now non-empty, later shares reuse the file.
                    if (mesage instanceof MessageReqImage && TextUtils.isEmpty(((MessageReqImage) mesage).mImageURL)) {
                        String fileName = PATH.getCacheDir() + "screen_" + mesage.hashCode() + ".png";
                        Bitmap bitmap = BM.getPicture(view);
                        BM.compress(bitmap, fileName);
                        ((MessageReqImage) mesage).mImageURL = fileName;
                        
                    }
                }
                // The shared message has already had its URL filled in above when a snapshot was
                // needed.
                Share.getInstance().onShare(activity, shareEnum, mesage, new ShareStatus(), false);
            }
        });
        // The success listener is registered only on an ActivityBase host. With other activities
        // or a null listener it is dropped silently.
        if (activity instanceof ActivityBase && loginListener != null) {
            ActivityBase act = (ActivityBase) activity;
            act.setOnShareListener(loginListener);
        }
    }

    /**
     * Does not call super.show itself; the window setup lives in showWindow.
     */
    @Override
    public void show() {
        UIShareHook.onShowHook(this);
    }

    /**
     * Does not call super.dismiss itself. The item-click paths call this method, so they also go
     * through the hook.
     */
    @Override
    public void dismiss() {
        UIShareHook.onDismissHook(this);
    }


    public interface ItemClickListener {
        public abstract void onItemClick(View v, int pos);
    }

    /**
     * Builds one child per adapter item and routes clicks to a single ItemClickListener. It is an
     * inner class because it needs no more than a Context, but it is tied to the dialog instance.
     */
    public class ShareItemRow extends LinearLayout {

        private ItemClickListener itemClickListener;

        public ShareItemRow(Context context) {
            super(context);
        }

        public ShareItemRow(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ShareItemRow(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Clears existing children first, so calling it again replaces the row rather than
         * appending to it. A null adapter leaves the row empty. Views are built with
         * getView(position, null, null), so there is no recycling.
         */
        public void setAdapter(BaseAdapter adapter) {
            removeAllViews();
            if (null == adapter)
                return;
            int count = adapter.getCount();
            for (int index = 0; index < count; index++) {
                final int position = index;
                final View v = adapter.getView(position, null, null);
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {

                        // The listener is read at click time, so it may be set before or after
                        // setAdapter.
                        if (itemClickListener != null) {
                            itemClickListener.onItemClick(v, position);
                        }

                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                addView(v, index);
            }
        }

        public void setOnItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }
    }
}
