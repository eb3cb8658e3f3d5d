/*
 * Builds and shows the app's consent dialogs and keeps the consent state they produce. Each show
 * method inflates a layout, turns keywords in its text into clickable spans that open agreement
 * pages, and wires the agree and disagree buttons through DialogButtonListener or
 * AlertDialogButtonListener, which dismiss the dialog and report the choice to the caller's
 * listener. Outcomes are stored through onPrivacyAgreed, saveAgreePrivacy and saveDisagreeTime,
 * and shouldShowPrivacyDialog reads them back from SPHelper, with the static userAgreedPrivacy
 * flag caching a stored true. The network-warning and user-agreement dialogs go through
 * AlertDialogController instead.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dj.cihuai.R;
import com.dj.cihuai.boxid.BoxIdManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.delivery.OceanEngineHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialogBuilder;

import org.jetbrains.annotations.NotNull;

public class PrivacyDialogs {

    private static final String PRIVACY_AND_AGREEMENT = "PrivacyAndAgreement";
    /**
     * In-memory flag that isNetWarnShown ORs with the stored net_warn_key; this class only reads
     * it.
     */
    public static boolean netWarnFlag;
    public static boolean privacyCheckedFlag;
    /**
     * Cache of the stored consent. It is set true by onPrivacyAgreed and saveAgreePrivacy, and
     * isUserAgreedPrivacy refreshes it from user_agree_privacy_dialog while it is false; no method
     * in this class sets it back to false.
     */
    public static boolean userAgreedPrivacy;

    /**
     * True if either the in-memory flag or the stored key is set; markNetWarnShown writes only the
     * stored key.
     */
    public static boolean isNetWarnShown() {
        return netWarnFlag | SPHelper.getInstance().getBoolean("net_warn_key", false);
    }

    /**
     * Bottom-sheet form of the full consent dialog: full width, half the display height, dimmed at
     * 0.45. The tip text is linked with a null tag and the adapter gets an empty tag, so
     * addClickableLink counts none of these link clicks.
     */
    private static Dialog showZYPrivacyDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showPrivacyDialog");
        }
        ZYDialogBuilder builder = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM).setTransparent(true).setDimAmount(0.45f).setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setContentHeight(DeviceInfor.DisplayHeight() / 2);
        View v = View.inflate(activity, R.layout.layout_privacy_dialog, null);
        final View disagree = v.findViewById(R.id.Id_privacy_disagree);
        final View agreed = v.findViewById(R.id.Id_privacy_agree);
        TextView tv = v.findViewById(R.id.tv_privacy_on_tip);
        setAgreementText(tv.getText(), tv);
        TextView title = v.findViewById(R.id.privacy_title);
        title.getPaint().setFakeBoldText(true);
        ListView listView = (ListView) v.findViewById(R.id.id_privacy_list);
        String[] privacys = APP.getResources().getStringArray(R.array.privacy_list);
        BaseAdapter adapter = new PrivacyListAdapter(privacys, "");
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // Yields a ZYDialog that touching outside or pressing back does not cancel, with both
        // buttons sharing one DialogButtonListener.
        Dialog dialog2 = buildDialogWithButtons(listener, builder, v, disagree, agreed);
        dialog2.show();
        return dialog2;
    }

    /**
     * When retry is true it shows the shorter second-chance layout, otherwise the full layout with
     * its scrollable list; both are AppCompat alert dialogs that are already showing when
     * returned.
     */
    public static Dialog showPrivacyDialog(Activity activity, boolean retry, IDefaultFooterListener listener) {
        return retry ? showRetryAlertDialog(activity, listener) : showAlertPrivacyDialog(activity, listener);
    }

    /**
     * Full consent dialog whose tip text and list rows carry the first of the two tags that
     * addClickableLink counts, so each link click raises that link's stored total.
     */
    private static AlertDialog showAlertPrivacyDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);
        View v = View.inflate(activity, R.layout.layout_privacy_dialog, null);
        final View disagree = v.findViewById(R.id.Id_privacy_disagree);
        final View agreed = v.findViewById(R.id.Id_privacy_agree);
        TextView tv = v.findViewById(R.id.tv_privacy_on_tip);
        setAgreementLinks(tv.getText(), tv, "隐私保护政策弹窗");
        ListView listView = (ListView) v.findViewById(R.id.id_privacy_list);
        String[] privacys = APP.getResources().getStringArray(R.array.privacy_list);
        BaseAdapter adapter = new PrivacyListAdapter(privacys, "隐私保护政策弹窗");
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Writes 1 to privacy_dialog_one_scroll each time the list returns to the idle scroll
        // state, so the key records that a scroll ended at least once, not how many times.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    SPHelper.getInstance().setInt("privacy_dialog_one_scroll",1);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        AlertDialog dialog2 = buildAlertDialog(listener, builder, v, disagree, agreed);
        dialog2.show();
        // The width is applied to the dialog's window after show(): 80% of the display width,
        // truncated, so a 1080 px display gives 864 px.
        Window window = dialog2.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int mDisplayWidth = DeviceInfor.DisplayWidth(activity);
            lp.width = (int) (mDisplayWidth * 0.8);
            window.setAttributes(lp);
        }
        return dialog2;
    }

    /**
     * Bottom-sheet form of the second-chance dialog; unlike showZYPrivacyDialog it sets no content
     * height, and its null-tagged links are not counted.
     */
    private static Dialog showRetryZYDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showRetryPrivacyDialog");
        }
        ZYDialogBuilder builder = ZYDialog.newDialog(activity)
                .setTheme(R.style.tts_bottom_Dialog)
                .setAnimationId(R.style.animation_default_dialog_buttom)
                .setGravity(Gravity.BOTTOM)
                .setTransparent(true).setDimAmount(0.45f).setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        View v = View.inflate(activity, R.layout.layout_retry_privacy_dialog, null);

        TextView title = v.findViewById(R.id.privacy_title);
        title.getPaint().setFakeBoldText(true);

        final View disagree = v.findViewById(R.id.Id_privacy_disagree);
        final View agreed = v.findViewById(R.id.Id_privacy_agree);
        TextView tv = v.findViewById(R.id.tv_privacy_retry_tip);
        setAgreementText(tv.getText(), tv);

        Dialog dialog2 = buildDialogWithButtons(listener, builder, v, disagree, agreed);
        dialog2.show();
        return dialog2;
    }

    /**
     * Second-chance alert dialog with no list; its links carry the retry tag, which
     * addClickableLink also counts.
     */
    private static AlertDialog showRetryAlertDialog(Activity activity, IDefaultFooterListener listener) {
        if (PluginRely.isDebuggable()) {
            LOG.I("WelcomeActivity_DJ", "showRetryPrivacyDialog");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert_Privacy);
        View v = View.inflate(activity, R.layout.layout_retry_privacy_dialog, null);
        final View disagree = v.findViewById(R.id.Id_privacy_disagree);
        final View agreed = v.findViewById(R.id.Id_privacy_agree);
        TextView tv = v.findViewById(R.id.tv_privacy_retry_tip);
        setAgreementLinks(tv.getText(), tv, "点击同意开始阅读");
        AlertDialog dialog2 = buildAlertDialog(listener, builder, v, disagree, agreed);
        dialog2.show();
        Window window = dialog2.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            int mDisplayWidth = DeviceInfor.DisplayWidth(activity);
            lp.width = (int) (mDisplayWidth * 0.8);
            window.setAttributes(lp);
        }
        return dialog2;
    }

    /**
     * Stores that the network warning was shown, then initializes the box id with the app context;
     * netWarnFlag is left unchanged.
     */
    public static void markNetWarnShown() {
        SPHelper.getInstance().setBoolean("net_warn_key", true);
        BoxIdManager.initBoxId(APP.getAppContext());
    }

    public static boolean isDelayAgreePrivacyDialog() {
        return SPHelper.getInstance().getBoolean("user_delay_agree_privacy_dialog", false);
    }

    public static void setDelayAgreePrivacyDialog(boolean isDelayAgree) {
        SPHelper.getInstance().setBoolean("user_delay_agree_privacy_dialog", isDelayAgree);
    }

    /**
     * True only when consent is absent and any disagreement wait has run out; for example, a
     * disagreement saved 10 hours ago suppresses the dialog, while one saved 50 hours ago lets it
     * show again.
     */
    public static boolean shouldShowPrivacyDialog() {
        return !PrivacyDialogs.isUserAgreedPrivacy() && isPrivacyDisagreeExpired();
    }

    /**
     * Treats a deferred choice as handled even though isUserAgreedPrivacy stays false, so this can
     * return true while shouldShowPrivacyDialog also returns true.
     */
    public static boolean isPrivacyHandled() {
        return isUserAgreedPrivacy() | isDelayAgreePrivacyDialog();
    }

    // True if the user never disagreed or the last disagreement is at least 48 hours old
    public static boolean isPrivacyDisagreeExpired() {
        long disagreeTime = SPHelper.getInstance().getLong("privacydialog_disagree_key", 0);
        return disagreeTime <= 0 || System.currentTimeMillis() - disagreeTime >= 172800000;
    }

    /**
     * Stores consent with commitBoolean, where most other keys here use setBoolean. It then runs
     * the steps placed after consent: DeviceInfor.initTelepone, enabling Android ID collection in
     * the analytics helper, box id setup, and a launch event for the current activity.
     */
    public static void onPrivacyAgreed() {
        userAgreedPrivacy = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
        DeviceInfor.initTelepone(APP.getAppContext());
        SensorsDataHelper.enableAndroidIdCollection();
        BoxIdManager.initBoxId(APP.getAppContext());
        OceanEngineHelper.Companion.sendLaunchEvent(APP.getCurrActivity());
    }

    /**
     * Returns the cached true at once. While the cache is false it rereads storage on every call
     * and caches the result, so an agreement stored later is picked up.
     */
    public static boolean isUserAgreedPrivacy() {
        if (userAgreedPrivacy) {
            return true;
        } else {
            userAgreedPrivacy = SPHelper.getInstance().getBoolean("user_agree_privacy_dialog", false);
            return userAgreedPrivacy;
        }
    }

    /**
     * Before the short play player starts: the consent it reads is refreshed from storage.
     */
    public static void prepareShortPlay() {
        isUserAgreedPrivacy();
    }

    /**
     * Starts the wait that isPrivacyDisagreeExpired checks; calling it again restarts the wait
     * from now.
     */
    public static void saveDisagreeTime() {
        SPHelper.getInstance().setLong("privacydialog_disagree_key", System.currentTimeMillis());
    }

    /**
     * Stores the same consent as onPrivacyAgreed but runs none of its follow-up initialization.
     */
    public static void saveAgreePrivacy() {
        userAgreedPrivacy = true;
        SPHelper.getInstance().commitBoolean("user_agree_privacy_dialog", true);
    }

    /**
     * Shows the user-agreement layout through AlertDialogController, with tipText linked by
     * setupPrivacyLinks. The back key is consumed by returning true, so it never reaches the
     * dialog's default handling, and the caller's listener receives the button result unchanged.
     */
    public static AlertDialogController showUserAgreementDialog(Activity activity, String title, String tipText, String okStr, String cancelStr, IDefaultFooterListener listener) {
        AlertDialogController controller = new AlertDialogController();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_user_agreement, null);
        setupPrivacyLinks(activity, viewGroup, tipText);
        controller.setListenerResult(listener);
        controller.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        controller.showPrivacyDialog(activity, viewGroup, title, okStr, cancelStr, false, true);
        return controller;
    }

    /**
     * Network warning dialog whose listener wraps the caller's. The data passed on is the checkbox
     * state when the checkbox is visible and true otherwise, so a hidden, unchecked box still
     * reports true. A non-empty deleteSourceTip replaces the checkbox text, and back presses are
     * consumed as in showUserAgreementDialog.
     */
    public static AlertDialogController showNetWarnDialog(Context activity, String title, String deleteSourceTip,
                                                          String ok, String cancel, IDefaultFooterListener listener) {
        AlertDialogController controllerNet = new AlertDialogController();
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(APP.getAppContext()).inflate(R.layout.alert_net_warn, null);
        CheckBox checkBox = (CheckBox) viewGroup.findViewById(R.id.delete_source_checkbox);

        IDefaultFooterListener controllerListener = new IDefaultFooterListener() {
            public void onEvent(int eventCode, Object data) {
                if (listener != null) {
                    listener.onEvent(eventCode, checkBox.getVisibility() == View.VISIBLE ? checkBox.isChecked() : true);
                }
            }
        };
        if (!TextUtils.isEmpty(deleteSourceTip)) {
            checkBox.setText(deleteSourceTip);
        }
        controllerNet.setListenerResult(controllerListener);
        controllerNet.setOnKeyListener(new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        controllerNet.showDialog(activity, viewGroup, title, ok, cancel, false);
        return controllerNet;
    }

    /**
     * Both cancel paths are turned off, so the dialog closes through its buttons, and the one
     * shared DialogButtonListener tells the two buttons apart by reference.
     */
    @NotNull
    private static Dialog buildDialogWithButtons(IDefaultFooterListener listener, ZYDialogBuilder builder,
                                                 View v, View disagreeButton, View agreeButton) {
        builder.setContent(v);
        ZYDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        DialogButtonListener buttonListener = new DialogButtonListener(disagreeButton, dialog, listener, agreeButton);
        disagreeButton.setOnClickListener(buttonListener);
        agreeButton.setOnClickListener(buttonListener);
        return dialog;
    }

    /**
     * Makes the first occurrence of each plain keyword clickable, opening the two agreement pages,
     * and colors the bracketed forms, which cover the word plus its two brackets. For example, if
     * the only privacy keyword sits in brackets starting at index 5, the clickable span covers 6
     * to 10 and the color span covers 5 to 11. Does nothing when v is null or tipText is empty.
     */
    private static void setupPrivacyLinks(Activity activity,
                                          View v, String tipText) {
        if (v != null && !TextUtils.isEmpty(tipText)) {
            TextView tv = (TextView) v.findViewById(R.id.tv_bottom);
            final SpannableStringBuilder spann = new SpannableStringBuilder(tipText);
            final int privacyIndex = tipText.indexOf("隐私政策");
            final int userIndex = tipText.indexOf("用户协议");
            final int privacyLength = 4;
            final int userLength = 4;
            final int privacyIndex1 = tipText.indexOf("《隐私政策》");
            final int userIndex1 = tipText.indexOf("《用户协议》");
            final int privacyLength1 = 6;
            final int userLength1 = 6;

            int linkColor = Color.parseColor("#FFE8554D");
            ClickableSpan privacySpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    // linkColor must be set before super, because ClickableSpan's default drawing
                    // colors the text with ds.linkColor and underlines it.
                    ds.linkColor = linkColor;
                    super.updateDrawState(ds);
                }

                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    //防抖
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        return;
                    }
                    // The page opens on the app's current activity, not the one passed in; if
                    // there is no current activity, the click is only tracked.
                    if (APP.getCurrActivity() != null) {
                        DynamicPluginLauncher.openUrl(APP.getCurrActivity(), "https://docs.example/agreement-service/formal/app/2d16d672-00e0-4897-bc1a-d00b1718b697.html", null, -1, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            };
            spann.setSpan(privacySpan, privacyIndex, privacyLength + privacyIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            ClickableSpan userSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.linkColor = linkColor;
                    super.updateDrawState(ds);
                }

                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    //防抖
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        return;
                    }
                    // Same handling as the privacy span, but it opens the user agreement page.
                    if (APP.getCurrActivity() != null) {
                        DynamicPluginLauncher.openUrl(APP.getCurrActivity(), "https://docs.example/agreement-service/formal/app/61467724-d447-4891-b7c5-5b790037f45f.html", null, -1, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            };
            spann.setSpan(userSpan, userIndex, userIndex + userLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spann.setSpan(new ForegroundColorSpan(linkColor), privacyIndex1, privacyIndex1 + privacyLength1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spann.setSpan(new ForegroundColorSpan(linkColor), userIndex1, userIndex1 + userLength1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            tv.setText(spann);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Links with a null tag, so addClickableLink never counts these clicks.
     */
    private static void setAgreementText(CharSequence text, TextView tv) {
        setAgreementLinks(text, tv, null);
    }

    /**
     * Each bracketed keyword is linked at its first occurrence only, and keywords missing from the
     * text are skipped. LinkMovementMethod is what lets the ClickableSpans receive taps, and the
     * transparent highlight hides the press highlight it would otherwise draw.
     */
    private static void setAgreementLinks(CharSequence text, TextView tv, String clickTag) {
        SpannableStringBuilder spann = new SpannableStringBuilder(text);
        addClickableLink(spann, tv, "《隐私政策》", "https://docs.example/agreement-service/formal/app/2d16d672-00e0-4897-bc1a-d00b1718b697.html", clickTag, "privacy_dialog_click_link_privacy_agreement");
        addClickableLink(spann, tv, "《用户协议》", "https://docs.example/agreement-service/formal/app/61467724-d447-4891-b7c5-5b790037f45f.html", clickTag, "privacy_dialog_click_link_use_protocol");
        addClickableLink(spann, tv, "《隐私政策摘要》", "https://docs.example/agreement-service/formal/app/532671f0-80a8-401b-8b43-0d98b3e29eb6.html", clickTag, "privacy_dialog_click_link_privacy_agreement_summary");
        addClickableLink(spann, tv, "《个人信息收集清单》", URL.URL_INFO_LIST, clickTag, "privacy_dialog_click_link_info_list");
        addClickableLink(spann, tv, "《第三方信息共享清单》", "https://docs.example/agreement-service/formal/app/11edff06-c776-49eb-9f2a-fcbb6a378c28.html", clickTag, "privacy_dialog_click_link_info_sdk");
        addClickableLink(spann, tv, "《儿童隐私政策》", "https://docs.example/agreement-service/formal/app/d7f31392-fcd0-466c-bb42-81b740d0b07e.html", clickTag, "privacy_dialog_click_link_privacy_agreement_teenagers");
        tv.setText(spann);
        tv.setHighlightColor(Color.TRANSPARENT);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Over the keyword's first occurrence it adds an underlined link plus a StyleSpan with style
     * 1, which is Typeface.BOLD; text without the keyword is left as it is.
     */
    private static void addClickableLink(SpannableStringBuilder spann, final TextView tv, String keyword, final String url, final String clickTag, final String actionId) {
        int keywordIndex = spann.toString().indexOf(keyword);
        int grayColor = Color.parseColor("#C0333333");
        if (keywordIndex >= 0) {
            spann.setSpan(new ClickableSpan() {
                public void updateDrawState(TextPaint ds) {
                    // The TextView's color is read at draw time, so the link matches tv's current
                    // default text color rather than a fixed link color.
                    ds.linkColor = tv.getTextColors().getDefaultColor();
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                }

                @SensorsDataInstrumented
                public void onClick(View widget) {
                    if (Util.inQuickClick()) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                        return;
                    }
                    if (APP.getCurrActivity() != null) {
                        // Count link clicks from the privacy dialogs
                        if ("隐私保护政策弹窗".equals(clickTag) || "点击同意开始阅读".equals(clickTag)) {
                            int clickTimes = SPHelper.getInstance().getInt(actionId, 0);
                            SPHelper.getInstance().setInt(actionId, clickTimes + 1);
                        }
                        DynamicPluginLauncher.openUrl(APP.getCurrActivity(), url, null, -1, false);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            }, keywordIndex, keywordIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            spann.setSpan(new StyleSpan(1), keywordIndex, keywordIndex + keyword.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }
    }

    /**
     * AppCompat counterpart of buildDialogWithButtons: the same non-cancelable setup, with
     * AlertDialogButtonListener posting the dismissal.
     */
    @NotNull
    private static AlertDialog buildAlertDialog(IDefaultFooterListener listener, AlertDialog.Builder builder, View v, View disagreeButton, View agreeButton) {
        builder.setView(v);
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        AlertDialogButtonListener buttonListener = new AlertDialogButtonListener(disagreeButton, dialog, listener, agreeButton);
        disagreeButton.setOnClickListener(buttonListener);
        agreeButton.setOnClickListener(buttonListener);
        return dialog;
    }

    /**
     * Shows each string of the array as a linkified TextView; the tag is handed to
     * setAgreementLinks, so list links are counted the same way as the tip text's links.
     */
    private static class PrivacyListAdapter extends BaseAdapter {

        private String[] items = null;
        private String clickTag = null;

        private PrivacyListAdapter(String[] items, String clickTag) {
            this.items = items;
            this.clickTag = clickTag;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.length;
        }

        @Override
        public Object getItem(int i) {
            // The last row gets a trailing newline, which adds a blank line at the end of the
            // list; with 5 items, index 4 returns items[4] plus a newline. A null array yields an
            // empty string, though getCount is 0 then.
            return items == null ? "" : i == items.length - 1 ? items[i] + "\n" : items[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            String txt = (String) getItem(i);
            TextView tv;
            // New rows are styled once when created; recycled rows keep that style and only have
            // their text and spans replaced.
            if (view == null) {
                tv = new TextView(viewGroup.getContext());
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTextColor(0xBF333333);
                tv.setLineSpacing(0, (float) 1.2);
                view = tv;
            } else {
                tv = (TextView) view;
            }
            setAgreementLinks(txt, tv, clickTag);
            return view;
        }
    }
}
