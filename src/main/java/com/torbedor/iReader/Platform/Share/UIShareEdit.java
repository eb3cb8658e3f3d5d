/*
 * A full-width, bottom-gravity dialog for editing a share. It shows the title, summary, content,
 * image and book name taken from a Bundle built by initBundle, and lets the user type a note.
 * Views are looked up in the constructor and filled in onCreate. Choosing item 0 in the group
 * button passes the note and an optional screenshot path to IShareEdit.onEdit. show and dismiss
 * are routed through ShareEditDialogProxy, while showInternal and dismissInternal perform the real
 * window work, and every input event is also reported to the host activity.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.cihuai.R;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.GroupButtonUnSelected;
import com.torbedor.iReader.ui.extension.view.ZYTitleBar;
import com.torbedor.iReader.ui.extension.view.listener.CompoundChangeListener;

public class UIShareEdit extends Dialog {
    /**
     * Package-private so the cancel and dismiss listener classes can read the host activity.
     */
    Activity activity;
    private IShareEdit shareCallback;
    private ZYTitleBar titleBar;
    private ImageView shareImage;
    private ImageView contentImage;
    private FrameLayout shareScroll;
    private EditText noteEdit;
    private GroupButtonUnSelected selectButton;
    private TextView bookName, contentText, summaryText;
    private LinearLayout summaryLayout;
    private TextView speakText, noteText;
    private int animationStyle;
    private int gravity;
    /**
     * Passed to selectButton.show in onCreate to choose the initial button state.
     */
    private int shareType;
    /**
     * Read with the keys written by initBundle; a null bundle makes the getters throw inside
     * onCreate's try block.
     */
    private Bundle shareArgs;


    public UIShareEdit(Activity activity, int shareType, IShareEdit shareCallback, Bundle shareArgs) {
        super(activity, R.style.DialogYesDimEnabled);
        this.activity = activity;
        animationStyle = R.style.Animation_menuAnim;
        gravity = Gravity.BOTTOM;
        this.shareType = shareType;
        this.shareCallback = shareCallback;
        this.shareArgs = shareArgs;
        // Views are found here, before onCreate, so the text watcher and onCreate can use them.
        initViews(activity);
    }

    /**
     * Events handled by the dialog's own window do not pass through the activity's dispatch
     * methods, so they are reported to the activity here.
     */
    private void notifyUserInteraction() {
        activity.onUserInteraction();
    }

    private void initViews(Context context) {
        ViewGroup vGroup = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.share_edit, null);
        setContentView(vGroup);
        selectButton = vGroup.findViewById(R.id.buttom_unselected);
        noteEdit = vGroup.findViewById(R.id.share_edit_note);
        contentText = vGroup.findViewById(R.id.share_edit_content);
        summaryText = vGroup.findViewById(R.id.share_edit_summary);
        titleBar = vGroup.findViewById(R.id.share_titleBar);
        bookName = vGroup.findViewById(R.id.share_out_bookName);
        shareImage = vGroup.findViewById(R.id.share_out_image);
        contentImage = vGroup.findViewById(R.id.share_out_Content_Image);
        shareScroll = vGroup.findViewById(R.id.share_out_scroll);
        summaryLayout = vGroup.findViewById(R.id.edit_layout_summary);
        speakText = vGroup.findViewById(R.id.share_speak_tv);
        noteText = vGroup.findViewById(R.id.share_note_tv);
        // Copies the note into speakText and shows its parent once the note is non-empty. Clearing
        // the note leaves the last text and visibility unchanged.
        noteEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String text = noteEdit.getText().toString();
                if (STR.isEmptyNull(text)) {
                } else {
                    ((View) speakText.getParent()).setVisibility(View.VISIBLE);
                    speakText.setText(text);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
    }

    /**
     * Null or empty strings, as judged by STR.isEmptyNull, are stored as "", so getters on this
     * bundle return "" rather than null. The book name goes under "Other", and filePath goes under
     * "EditText", which onCreate preloads into the note field.
     */
    public static Bundle initBundle(String title, String content, String summary, String imgPath, String bookName, String filePath, boolean screen) {
        Bundle bundle = new Bundle();
        bundle.putString("Title", STR.isEmptyNull(title) ? "" : title);
        bundle.putString("Content", STR.isEmptyNull(content) ? "" : content);
        bundle.putString("Summary", STR.isEmptyNull(summary) ? "" : summary);
        bundle.putString("ImagePath", STR.isEmptyNull(imgPath) ? "" : imgPath);
        bundle.putString("Other", STR.isEmptyNull(bookName) ? "" : bookName);
        bundle.putBoolean("ScreenImage", screen);
        bundle.putString("EditText", TextUtils.isEmpty(filePath) ? "" : filePath);
        return bundle;
    }

    /**
     * view直接同步转Bitmap
     *
     * @param view       当前view
     * @param viewWidth  绘制缓存图的宽
     * @param viewHeight 绘制缓存图的高
     *
     * @return 截图生成的Bitmap
     */
    private Bitmap captureView(View view, int viewWidth, int viewHeight) {
        Bitmap bitmap = null;
        try {
            // A width or height of 0, as on a view not yet laid out, makes createBitmap throw
            // IllegalArgumentException. That exception is caught below, so the method returns
            // null.
            bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            // The view is laid out again at its current bounds before drawing. If draw throws, the
            // partly drawn bitmap is still returned.
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(canvas);
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    final void showInternal() {
        // Window size, gravity and animation are set only when the dialog is not already showing.
        // The listeners below are replaced on every call.
        if (!isShowing()) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.height = WindowManager.LayoutParams.MATCH_PARENT;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.gravity = gravity;
            getWindow().setAttributes(params);
            if (animationStyle != 0) {
                getWindow().setWindowAnimations(animationStyle);
            }
        }
        UIShareEdit$CancelListener mCancelMessage = new UIShareEdit$CancelListener(this);
        UIShareEdit$DismissListener mDismissMessage = new UIShareEdit$DismissListener(this);
        setOnCancelListener(mCancelMessage);
        setOnDismissListener(mDismissMessage);
        // Calls Dialog.show directly; calling this class's show would route back through the
        // proxy.
        super.show();
    }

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
     * Each getter returns null for a key that is absent, except getScreenImage, which defaults to
     * false. Bundles from initBundle always hold every key.
     */
    public String getContent(Bundle bundle) {
        return bundle.getString("Content");
    }

    public String getEditText(Bundle bundle) {
        return bundle.getString("EditText");
    }

    public String getImagePath(Bundle bundle) {
        return bundle.getString("ImagePath");
    }

    public String getOther(Bundle bundle) {
        return bundle.getString("Other");
    }

    public boolean getScreenImage(Bundle bundle) {
        return bundle.getBoolean("ScreenImage", false);
    }

    public String getSummary(Bundle bundle) {
        return bundle.getString("Summary");
    }

    public String getTitle(Bundle bundle) {
        return bundle.getString("Title");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on the first show, after initViews. Button styling and titles are applied before
        // the try block, so they are set even if reading shareArgs fails.
        selectButton.setColorRight(activity.getResources().getColor(R.color.color_common_text_secondary));
        selectButton.setColorLeft(activity.getResources().getColor(com.kwad.sdk.R.color.white));
        selectButton.setBackgroundID(R.drawable.select_btn_selector, R.drawable.share_left_selector,
                R.drawable.share_left_selector);
        selectButton.show(shareType, true);
        selectButton.setCompoundChangeListener(compoundListener);
        titleBar.setTitleText(R.string.share_note_remark);
        titleBar.setIcon(R.drawable.online_selector_return_button);
        // Any exception stops the filling of the remaining views and is swallowed. The back-icon
        // listener is set last, so an earlier failure leaves the icon without its dismiss handler.
        try {
            String title = getTitle(shareArgs);
            String summary = getSummary(shareArgs);
            String content = getContent(shareArgs);
            if (!STR.isEmptyNull(title)) {
                titleBar.setTitleText(title);
            }
            // With no summary, both the summary block and the note row's parent are hidden.
            // setIconSummaryText can still write into the hidden layout.
            if (STR.isEmptyNull(summary)) {
                summaryLayout.setVisibility(View.GONE);
                ((View) noteText.getParent()).setVisibility(View.GONE);
            } else {
                // Child 1 of summaryLayout holds the summary text; child 0 is the one set by
                // setIconSummaryText.
                TextView tv = (TextView) summaryLayout.getChildAt(1);
                tv.setText(summary);
                noteText.setText(summary);
            }
            if (STR.isEmptyNull(content)) {
                contentText.setVisibility(View.GONE);

            } else {
                contentText.setText(content);
            }
            String imagePath = getImagePath(shareArgs);
            if (!STR.isEmptyNull(imagePath)) {
                Bitmap bitmap = VolleyLoader.getInstance().get(imagePath, 0, 0);
                // The image is set only when BM.isRecycle reports the loaded bitmap as usable;
                // otherwise shareImage keeps its layout default.
                if (!BM.isRecycle(bitmap)) {
                    shareImage.setImageDrawable(new BitmapDrawable(bitmap));
                }
            }
            if (!STR.isEmptyNull(content)) {
                // The shift doubles the 10dp margin so both sides are removed. For example, on a
                // 1080px display where 10dp is 30px, the width is 1080 - 60 = 1020.
                int width = DeviceInfor.DisplayWidth(getContext()) - (Util.dipToPixel(getContext(), 10) << 1);
                Bitmap bitmap = BM.text2Bitmap(content, Color.WHITE, activity.getResources().getColor(android.R.color.black),
                        activity.getResources().getDimensionPixelSize(R.dimen.font_size_large__), -1, width);
                contentImage.setImageBitmap(bitmap);
            }
            String other = getOther(shareArgs);
            if (!STR.isEmptyNull(other)) {
                bookName.setText(other);
            }
            String txt = getEditText(shareArgs);
            if (!TextUtils.isEmpty(txt)) {
                noteEdit.setText(txt);
                // Places the cursor after the preloaded note text.
                noteEdit.setSelection(txt.length());
            }
            titleBar.setIconOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    dismiss();
                    // dismiss here goes through ShareEditDialogProxy before the Share instance is
                    // recycled.
                    Share.getInstance().recycle();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Every choice dismisses the dialog, but only id 0 builds the share result and calls the
     * callback.
     */
    private CompoundChangeListener compoundListener = new CompoundChangeListener() {
        @Override
        public void onCompoundChange(View view, CharSequence text, int id, Object obj) {
            dismiss();
            if (id == 0) {
                String path = "";
                if (getScreenImage(shareArgs)) {
                    // The name uses this listener's hashCode, so repeated shares from one dialog
                    // overwrite the same cache file.
                    path = PATH.getCacheDir() + "screen_" + this.hashCode();
                    Bitmap bitmap = captureView(shareScroll, shareScroll.getWidth(), shareScroll.getHeight());
                    BM.compress(bitmap, path);
                }
                // The path stays "" when ScreenImage is false, so the callback must accept an
                // empty path.
                shareCallback.onEdit(noteEdit.getText().toString(), path);
            }
        }
    };

    /**
     * Writes into child 0 of summaryLayout; onCreate must have found the layout, and the text
     * stays hidden when the summary was empty.
     */
    public void setIconSummaryText(String str) {
        TextView tv = (TextView) summaryLayout.getChildAt(0);
        tv.setText(str);
    }

    final void dismissInternal() {
        // Calls Dialog.dismiss directly so the proxy can close the dialog without re-entering this
        // class's dismiss.
        super.dismiss();
    }

    // 经由代理处理后再调用 dismissInternal 关闭
    @Override
    public void dismiss() {
        ShareEditDialogProxy.onDialogDismiss(this);
    }

    // 经由代理处理后再调用 showInternal 显示
    @Override
    public void show() {
        ShareEditDialogProxy.onDialogShow(this);
    }
}
