/*
 * Static helpers behind the emoji-capable comment editor: they convert emoji between an underscore
 * save form, bracketed copy text and spans, build local icon paths and load icons, decide whether
 * an emoji tap may insert, and attach or reuse a ZyEditorView on the top fragment for native and
 * WebView-driven entry points. Shared state lives in static fields (a cached emoji directory and
 * one shared ColorDrawable) and in SPHelperTemp preferences (keyboard height per orientation, and
 * the user whose assets were last loaded). A tap on a paid pack is checked in a fixed order:
 * login, then loaded assets, then purchase, then VIP privilege. Purchases open a fee activity with
 * request code 8454, which handleEmotOrderFinish or handleEmotVipOrderFinish later close with
 * RESULT_OK. Until updateAssetFinish stores the current user name, paid packs count as needing
 * purchase.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.dj.cihuai.parser.ContentParser;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DynamicPluginLauncher;
import com.torbedor.iReader.privilege.PrivilegeManager;
import com.torbedor.iReader.read.ui.manager.ReadDialogManager;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.EmotSourceSpan;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so callers use it without an instance; the static fields act as
 * process-wide caches.
 */
public class ZyEditorHelper {
    /**
     * Portrait and landscape heights use separate keys because getKeyboardHeight and
     * setKeyboardHeight pick the key from the current activity's orientation.
     */
    private static final String portraitKeyboardHeightSpKey = "SP_KEY_KEYBOARD_HEIGHT_PORTRAIT";// 缓存竖屏状态下键盘的高度
    private static final String landscapeKeyboardHeightSpKey = "SP_KEY_KEYBOARD_HEIGHT_LANDSCAPE";// 缓存横屏状态下键盘的高度
    /**
     * Returned by getKeyboardHeight when nothing has been saved for the current orientation, so
     * callers must treat -1 as unknown rather than as a size.
     */
    public static final int SP_DEFVALUE_KEYBOARD_HEIGHT = -1;// 默认高度为-1
    // 接入场景
    public static final int ENTRANCE_TOPIC = 1;// 评论/评论回复
    public static final int ENTRANCE_REPLY = 2;// 帖子回复
    public static final int ENTRANCE_DANMU = 3;// 弹幕吐槽
    public static final int ENTRANCE_IDEA = 4;// 书吧
    public static final int ENTRANCE_VOICE_COMMENT = 5;// 语音评论
    public static final int ENTRANCE_VOICE_REPLY = 6;// 语音回复
    public static final int ENTRANCE_BANLI_COMMENT = 7;// 番外评论
    public static final int ENTRANCE_BOOK_COMMENT = 8;// 书籍评论
    public static final int ENTRANCE_CHAP_SUPER_SUBMIT = 9;    // 章评，超级章评
    public static final int ENTRANCE_DIALOGUE = 10;    // 长文
    /**
     * Acts as a wildcard in supportsEntrance: a pack whose list contains 0 is offered in every
     * entrance, while passing 0 as the entrance matches only packs that list 0.
     */
    public static final int ENTRANCE_ALL = 0;// 全接入场景
    @VersionCode(750)
    public static final int ENTRANCE_NOT_FULLSCREEN = 99; //非全屏接入场景
    @VersionCode(760)
    public static final int ENTRANCE_FULLSCREEN_TALK = 98; //全屏接入场景-全站吐槽
    /**
     * Mode values pass through fromHtml to ContentParser.parseHtml; MODE_FULL is the default for
     * the shorter overloads.
     */
    public static final int MODE_FULL = 1;// 全功能模式(输入框+表情+图片+提交按钮+嵌套关闭键盘按钮)
    public static final int MODE_EMOT_CHAR = 2;// 表情+文字模式(输入框+表情+提交按钮)
    public static final int MODE_ONLY_EMOT_CHAR = 3;// 纯表情+文字模式(输入框+表情默认tab+提交按钮)
    public static final int STYLE_CHAR_SMALL = 0;// 小文本样式
    public static final int STYLE_CHAR_MIDDLE = 1;// 中等文本样式
    public static final int STYLE_CHAR_LARGE = 2;// 大文本样式
    /**
     * is_free is compared with PACK_FREE_NO in checkItemClick and isNeedBuy; only paid packs go
     * through the login, asset and purchase checks.
     */
    public static final int PACK_FREE_NO = 0;// 付费表情包
    public static final int PACK_FREE_YES = 1;// 免费表情包
    /**
     * isNeedBuy honours own only while getNeedUpdateAsset is false.
     */
    public static final int PACK_OWN_NO = 0;// 该用户没有购买
    public static final int PACK_OWN_YES = 1;// 该用户已经购买
    public static final int PACK_TYPE_CHAR = 0;// 文本表情
    public static final int PACK_TYPE_IMG = 1;// 图片表情

    /**
     * Result extra set by handleEmotOrderFinish when it closes the fee page: the purchased pack
     * id, or -1 when the order code was not 0.
     */
    public static final String INTENT_KEY_EMOT_FEE_ID = "INTENT_KEY_EMOT_FEE_ID";
    /**
     * Preference key for the user name whose emoji assets were last loaded; getNeedUpdateAsset
     * compares it with the current account.
     */
    private static final String assetUserSpKey = "SP_KEY_ZYEDITOR_ASSET_USR";
    /**
     * Filled lazily from PATH.getEmotDir() by the three path builders and then reused; it is
     * refilled only while it is empty.
     */
    private static String emotDir;
    /**
     * Single instance shared by every caller of getEmotColorDrawable.
     */
    private static ColorDrawable emotColorDrawable;

    public interface IUIListener {
        /**
         * keyboardHeight arrives in pixels; handleReplyJs converts it to density-independent units
         * before passing it to page script.
         */
        void show(int type, int keyboardHeight);

        void hide();
    }

    public interface IInteractListener {
        /**
         * 提交编辑信息
         * @param editContentStr 输入框的内容
         */
        void submit(ZyEditorView editorView, String editContentStr);

        void insertImg(ZyEditorView editorView);

        void insertBook(ZyEditorView editorView, String editContentStr);
    }

    /**
     * 保存表情格式(名称+表情包id+表情id+宽+高)，以_分割
     * **/
    public static class EmotSaveFormat {
        public int type;// 0：文本表情，1：图片表情
        /**
         * packId, emotId, width and height are the second to fifth underscore-separated fields, as
         * read by getEmotSaveFormat and written by getStrSaveFormat.
         */
        public int packId;
        public int emotId;
        public String name;
        public int width;
        public int height;
        /**
         * type and strChar are not part of the underscore form, so getEmotSaveFormat leaves them
         * at 0 and null.
         */
        public String strChar;// 文字表情替换的文字
    }

    /**
     * 获取保存格式
     * **/
    public static EmotSaveFormat getEmotSaveFormat(String name) {
        // Returns null for empty input, for fewer than five fields, and when any numeric field
        // fails to parse.
        EmotSaveFormat info = null;
        if (!STR.isEmptyNull(name)) {
            // Example: "smile_3_12_40_40" gives name smile, packId 3, emotId 12, and width and
            // height 40; fields past the fifth are ignored. A name containing an underscore shifts
            // every field, so "a_b_3_12_40" fails on parsing "b" and yields null.
            String saveFormats[] = name.split("_");
            if (saveFormats != null && saveFormats.length > 4) {
                try {
                    info = new EmotSaveFormat();
                    info.name = saveFormats[0];
                    info.packId = Integer.parseInt(saveFormats[1]);
                    info.emotId = Integer.parseInt(saveFormats[2]);
                    info.width = Integer.parseInt(saveFormats[3]);
                    info.height = Integer.parseInt(saveFormats[4]);
                } catch (Exception e) {
                    info = null;
                }
            }
        }
        return info;
    }

    public static String getStrSaveFormat(EmotSaveFormat e, boolean isForEdit) {
        // A null format yields an empty string, never null.
        StringBuilder sb = new StringBuilder("");
        if (e != null) {
            sb.append(e.name);
            sb.append("_");
            sb.append(e.packId);
            sb.append("_");
            sb.append(e.emotId);
            sb.append("_");
            // For editing, width and height are scaled by 1.25 and truncated: 40 becomes 50, and
            // 41 becomes 51 (from 51.25).
            sb.append(isForEdit ? (int) (e.width * 1.25) : e.width);
            sb.append("_");
            sb.append(isForEdit ? (int) (e.height * 1.25) : e.height);
        }
        return sb.toString();
    }

    /**
     * Writes the stored size unscaled, so the result parses back through getEmotSaveFormat to the
     * same five values.
     */
    public static String getStrSaveFormat(EmotSaveFormat e) {
        return getStrSaveFormat(e, false);
    }

    /**
     * 获取表情包实际展示数据接口格式
     * **/
    public static String getEmotSimpleFormat(String chars) {
        if (!TextUtils.isEmpty(chars)) {
            int index = chars.indexOf("_");
            // Example: "smile_3_12_40_40" becomes "[smile]"; text with no underscore, or one only
            // at index 0, returns an empty string.
            if (index > 0) {
                return "[" + chars.substring(0, index) + "]";
            }
        }
        return "";
    }

    /**
     * 初始化表情图片，如果已经存在不再初始化，否则初始化并且使用 ImageListener 获取网络图片
     */
    public static void setBitmap(final ImageView imageView, boolean isEmot, int postId, String url) {
        String path = "";
        // isEmot chooses between the emoji icon path (emotDir + id) and the pack icon path
        // (emotDir + "pack_" + id), so the same id maps to two different local files.
        if (isEmot) {
            path = getEmotIconPath(postId);
        } else {
            path = getPackIconPath(postId);
        }
        // Uses the bitmap the loader already holds for the local path; a missing or recycled
        // bitmap falls through to the network branch.
        Bitmap bmp = VolleyLoader.getInstance().get(APP.getAppContext(), path);
        if (bmp == null || bmp.isRecycled()) {
            // The old image is cleared first so a reused view shows nothing stale while loading;
            // with no url the view just stays empty.
            imageView.setImageBitmap(null);
            if (!STR.isEmptyNull(url)) {
                String finalPath = path;
                // The path is stored as the view's tag so the async callback can tell whether the
                // view still wants this image.
                imageView.setTag(finalPath);
                // The url is fetched with the local path as its cache key; errors are ignored and
                // leave the view blank.
                VolleyLoader.getInstance().get(url, path, new ImageListener() {
                    @Override
                    public void onErrorResponse(ErrorVolley arg0) {
                    }

                    @Override
                    public void onResponse(ImageContainer container, boolean arg1) {
                        Bitmap bmp = container.mBitmap;
                        if (bmp != null && !bmp.isRecycled()) {
                            // The bitmap is applied only when the container's cache key equals the
                            // tag, so a view rebound to another network icon in the meantime is
                            // not overwritten.
                            if (imageView.getTag() != null && container.mCacheKey.equals(imageView.getTag())) {
                                imageView.setImageBitmap(container.mBitmap);
                            }
                        }
                    }
                });
            }
        } else {
            imageView.setImageBitmap(bmp);
        }
    }

    public static String getPackIconPath(int packId) {
        // Example: packId 5 gives emotDir + "pack_5".
        if(STR.isEmptyNull(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + "pack_" + packId;
    }

    /**
     * 获取表情包zip包名称
     * **/
    public static String getPackIconZipPath(int packId) {
        // Example: packId 5 gives emotDir + "packzip_5", kept apart from the unpacked icon path
        // built by getPackIconPath.
        if(STR.isEmptyNull(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + "packzip_" + packId;
    }

    /**
     * 获取表情图片名称
     */
    public static String getEmotIconPath(int postId) {
        if(STR.isEmptyNull(emotDir)) {
            emotDir = PATH.getEmotDir();
        }
        // There is no prefix here: emoji id 12 maps to emotDir + "12".
        return emotDir + postId;
    }

    /**
     * 对表情item点击进行处理
     */
    public static boolean checkItemClick(EmotPackInfo packInfo, EmotInfo emotInfo, String resId, String resName, int type) {
        // Computed first, but consulted only after a paid pack has passed the login and asset
        // checks.
        boolean isNeedBuy = isNeedBuy(packInfo);
        // Each failing check returns false, and true means the emoji can be inserted: a paid pack
        // needs login, then loaded user assets; then purchase is checked, then VIP privilege.
        if (packInfo.is_free == PACK_FREE_NO) {// 验证是否登录
            if (!PluginRely.isLoginSuccess()) {
                // Util.inQuickClick suppresses repeated taps so the login page is not opened
                // twice.
                if (Util.inQuickClick()) {
                    return false;
                }
                AccountHelper.startLogin(APP.getCurrActivity());
                return false;
            } else if (!EmotPackManager.assetsReady) {
                // Offline, checkNet shows its toast and no refresh starts; otherwise assets are
                // requested and this tap is dropped, so the user taps again once they are ready.
                if (Util.inQuickClick() || !checkNet()) {
                    return false;
                }
                updateCurUsrAsset();
                return false;
            }
        }
        // A purchase needs network, and the tap is consumed in every case, so insertion waits for
        // the order result.
        if (isNeedBuy) {
            if(checkNet()) {
                if (Util.inQuickClick()) {
                    return false;
                }

                startActivityFee(packInfo.id, resId, resName, type);
            }
            return false;
        }

        // VIP-only packs open the privilege page for users without privilege, passing a bundle
        // that marks the source as emoji_vip.
        if(packInfo.isNeedVipType() && !PluginRely.hasPrivilege(false)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("newActivity", true);
            bundle.putString("event_source_detail", "emoji_vip");
            PrivilegeManager.getInstance().showPrivilegePage(1, false, 0, bundle);
            return  false;
        }

        return true;
    }

    /**
     * 转向订购页
     */
    public static void startActivityFee(int packId, String resId, String resName, int type) {
        // Does nothing when no activity is current.
        Activity curActivity = APP.getCurrActivity();
        if (curActivity != null) {
            String feeUrl = URL.URL_EDITOR_EMOT_ORDER;
            // packId follows the constant with no separator, then bid, bname and type are
            // appended; for example, packId 7, resId "100", resName "abc" and type 1 add
            // "7&bid=100&bname=abc&type=1".
            String url = feeUrl + packId + "&bid=" + resId + "&bname=" + resName + "&type=" + type;//拼接URL
            Intent intent = new Intent(curActivity, ActivityFee.class);
            Bundle bundle = new Bundle();
            bundle.putString("feeUrl", url);
            intent.putExtras(bundle);
            // Request code 8454 identifies this result to the calling activity;
            // handleEmotOrderFinish ends the fee page with RESULT_OK.
            curActivity.startActivityForResult(intent, 8454);
            Util.overridePendingTransition(curActivity, R.anim.slide_in_bottom_500, 0);
        }
    }

    /**
     * 判断是否有网
     * @return true 有网
     */
    public static boolean checkNet() {
        boolean result = true;
        // Net type -1 is treated as offline, and the toast is shown here, so any caller that gets
        // false has already informed the user.
        if (Device.getNetType() == -1) {
            result = false;
            APP.showToast(R.string.online_net_error_tip);
        }
        return result;
    }

    /**
     * 获取需要表情集合
     * @param entrance 接入场景，首页:ENTRANCE_ALL  其他场景:ENTRANCE_XXXXXXX
     */
    public static List<EmotPackInfo> getLstEmot(int entrance) {
        // Always returns a new list, which is empty when no packs are loaded or none match; order
        // follows EmotPackManager.emotPacks.
        List<EmotPackInfo> tabInfoList = new ArrayList<>();
        if (EmotPackManager.emotPacks != null && EmotPackManager.emotPacks.size() > 0) {
            // 根据接入场景进行过滤
            for (EmotPackInfo ept : EmotPackManager.emotPacks) {
                // Example: support_entrace "1, 3" matches entrance 3 but not 2, while "0" matches
                // any entrance.
                if (supportsEntrance(entrance, ept.support_entrace)) {
                    tabInfoList.add(ept);
                }
            }
        }
        return tabInfoList;
    }

    private static boolean supportsEntrance(int entrance, String supportEntrance) {
        boolean result = false;
        if (!STR.isEmptyNull(supportEntrance)) {
            // Each entry is trimmed before comparison, so spaces around commas are allowed; a null
            // or empty list matches nothing.
            String entranceArr[] = supportEntrance.split(",");
            String entranceAll = String.valueOf(ENTRANCE_ALL);
            String e = String.valueOf(entrance);
            for (String sarr : entranceArr) {
                if (sarr.trim().equals(entranceAll) || sarr.trim().equals(e)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * 获取EditText的HTML文本，只处理表情等相关表情
     */
    public static String fromHtmlOnlyHandleEmot(String source) {
        // Passes ENTRANCE_DANMU in the mode position with ops -1, and returns only the text of the
        // parsed result, dropping its spans.
        return ContentParser.parseHtml(source, ENTRANCE_DANMU, -1).toString();
    }

    /**
     * 将文本中的表情Span替换为[名称]格式，得到可复制的纯文本
     */
    public static String getClipTextFromSpanned(CharSequence content) {
        // Plain CharSequences come back as text; only Spanned input is rewritten, and on a copy,
        // so the caller's text is not modified.
        if (content == null) {
            return "";
        } else if (!(content instanceof Spanned)) {
            return content.toString();
        } else {
            SpannableStringBuilder spannable = new SpannableStringBuilder(content);
            ReplacementSpan[] spans = spannable.getSpans(0, spannable.length(), ReplacementSpan.class);
            if (spans != null && spans.length > 0) {
                // Walks the spans backwards and reads each span's live offsets before editing, so
                // earlier replacements do not misplace later ones.
                for(int i = spans.length - 1; i >= 0; i--) {
                    ReplacementSpan span = spans[i];
                    int start = spannable.getSpanStart(span);
                    int end = spannable.getSpanEnd(span);
                    // The span's underlying text is the underscore save form, e.g.
                    // "smile_3_12_40_40", which becomes "[smile]"; a span whose text has no
                    // underscore past index 0 gets an empty replacement and is removed.
                    String str = spannable.toString().substring(start, end);
                    // The replacement is inserted after end first, so start and end still bound
                    // the original text for the delete.
                    spannable.insert(end, getEmotSimpleFormat(str));
                    spannable.delete(start, end);
                }
            }

            return spannable.toString();
        }
    }

    /**
     * 获取EditText的Span文本，只处理表情等相关表情
     */
    public static Spanned fromHtml(String source) {
        // Defaults to MODE_FULL and ops -1.
        return fromHtml(source, MODE_FULL);
    }

    /**
     * 获取EditText的Span文本，只处理表情等相关表情
     */
    public static Spanned fromHtml(String source, int mode) {
        return fromHtml(source, mode, -1);
    }

    public static Spanned fromHtml(String source, int mode, int ops) {
        return ContentParser.parseHtml(source, mode, ops);
    }

    /**
     * Builds spans from an already parsed result instead of HTML, again in MODE_FULL with ops -1.
     */
    public static Spanned fromHtml(ParserResultInfo resultBean) {
        return ContentParser.parseResult(resultBean, MODE_FULL, -1);
    }

    /**
     * 获取当前键盘高度
     */
    public static int getKeyboardHeight() {
        // Orientation comes from the current activity; with no activity, the portrait value is
        // read.
        if (isLandscape()) {
            return SPHelperTemp.getInstance().getInt(landscapeKeyboardHeightSpKey, SP_DEFVALUE_KEYBOARD_HEIGHT);
        } else {
            return SPHelperTemp.getInstance().getInt(portraitKeyboardHeightSpKey, SP_DEFVALUE_KEYBOARD_HEIGHT);
        }
    }

    /**
     * 保存当前键盘高度
     */
    public static void setKeyboardHeight(int height) {
        // Saves under the current orientation's key, so a height measured in one orientation never
        // overwrites the other.
        if (isLandscape()) {
            SPHelperTemp.getInstance().setInt(landscapeKeyboardHeightSpKey, height);
        } else {
            SPHelperTemp.getInstance().setInt(portraitKeyboardHeightSpKey, height);
        }
    }

    /**
     * 获取当前是否是横屏显示
     */
    public static boolean isLandscape() {
        if(APP.getCurrActivity() != null) {
            // Only ORIENTATION_LANDSCAPE counts; any other orientation value returns false.
            int screenOri = APP.getCurrActivity().getResources().getConfiguration().orientation;
            return (screenOri == Configuration.ORIENTATION_LANDSCAPE);
        }

        return false;
    }

    /**
     * 获取表情共用的ColorDrawable
     */
    public static ColorDrawable getEmotColorDrawable() {
        // Created on first request and reused, so every caller gets the same object and a change
        // made to it reaches all holders.
        if (emotColorDrawable == null) {
            emotColorDrawable = new ColorDrawable();
        }
        return emotColorDrawable;
    }

    /**
     * 订购完成更新我的表情包
     */
    public static void handleEmotOrderFinish(JSONObject object) {
        // Runs on the UI thread because it finishes activities and shows toasts.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless Data.Code is 0; then Body holds the purchased pack id, and that
                // pack is marked owned.
                int feeId = -1;
                try {
                    // A missing Data object throws on the next line, and the catch swallows it, so
                    // no activity is closed and no toast is shown.
                    JSONObject jsonData = object.optJSONObject("Data");
                    int code = jsonData.optInt("Code", -1);
                    if (code == 0) {
                        feeId = jsonData.optInt("Body");
                        EmotPackManager.markPackOwned(feeId);
                    }

                    // Only a fee page in front is closed; it returns RESULT_OK with the fee id
                    // even when the order failed, so receivers must check for -1.
                    if(APP.getCurrActivity() != null && (APP.getCurrActivity() instanceof ActivityFee || APP.getCurrActivity() instanceof ActivityReFee)) {
                        Intent i = new Intent();
                        i.putExtra(INTENT_KEY_EMOT_FEE_ID, feeId);
                        APP.getCurrActivity().setResult(Activity.RESULT_OK, i);
                        APP.getCurrActivity().finish();
                    }

                    // Any server message is toasted, whether or not the order succeeded.
                    String msg = jsonData.optString("Msg", "");
                    if (!STR.isEmptyNull(msg)) {
                        APP.showToast(msg);
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 吐槽相关标签-不全屏全站吐槽
     */
    @VersionCode(750)
    public static void handleNotFullScreen(String parentId, String hint, int maxCount, boolean caUpImg, String topicId, String topicDes,
                                           String defaultText, final ZyEditorHelper.IInteractListener listener, final ZyEditorHelper.IUIListener iUIListener) {
        // A null listener skips the whole call; otherwise everything runs on the UI thread against
        // the top fragment of the current ActivityBase.
        if(listener == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                        ActivityBase baseActivity = (ActivityBase) APP.getCurrActivity();
                        BaseFragment fragment = baseActivity.getCoverFragmentManager().getTopFragment();
                        if(fragment != null) {
                            // The editor view is built only once per fragment and kept in
                            // mEditorView; later calls reuse it and only refresh the hint, the
                            // listeners and visibility.
                            if(fragment.mEditorView == null) {
                                fragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
                                fragment.mEditorView.initControlBarNotFullScreen(ENTRANCE_NOT_FULLSCREEN, maxCount, caUpImg, topicId, topicDes, listener);
                                // Kept invisible while it is added, then shown below once the hint
                                // and listeners are in place.
                                fragment.mEditorView.setVisibility(View.INVISIBLE);
                                ViewGroup contentView = (ViewGroup) fragment.getView();
                                contentView.addView(fragment.mEditorView);
                                // ADJUST_PAN makes the window pan for the keyboard instead of
                                // resizing the fragment's layout.
                                APP.getCurrActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                            fragment.mEditorView.updateEditTextHint(parentId, hint);
                            fragment.mEditorView.setUIListener(iUIListener);
                            fragment.mEditorView.setInteractListener(listener);
                            fragment.mEditorView.setVisibility(View.VISIBLE);

                            // An empty defaultText leaves any text already in a reused editor
                            // unchanged.
                            if(!STR.isEmptyNull(defaultText)) {
                                fragment.mEditorView.getViewEditText().setTextFormated(defaultText);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 长文接入评论
     */
    @VersionCode(17136056)
    public static void handleEditor(BaseFragment<?> fragment, final int entrance, String parentId, String hint, int maxCount, final ZyEditorHelper.IInteractListener listener, final ZyEditorHelper.IUIListener iUIListener) {
        // Unlike the other handlers, this runs on the calling thread, so it must be called on the
        // UI thread with a fragment whose view is a ViewGroup.
        if(fragment == null || fragment.getActivity() == null) {
            return;
        }
        // On reuse only the interact listener is updated; a new view receives its listener through
        // initHalfControlBar instead.
        if(fragment.mEditorView != null && fragment.mEditorView.getEntrace() == entrance) {
            //entrace是否一样，不一样初始化controlBar
            fragment.mEditorView.setInteractListener(listener);
        } else {
            Activity mActivity = fragment.getActivity();
            fragment.mEditorView = new ZyEditorView(fragment.getActivity());
            ViewGroup contentView = (ViewGroup) fragment.getView();
            contentView.addView(fragment.mEditorView);
            fragment.mEditorView.initHalfControlBar(entrance, maxCount, listener);
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
        // The hint and UI listener are refreshed on both paths, so a reused editor gets the latest
        // parentId and hint.
        fragment.mEditorView.updateEditTextHint(parentId, hint);
        fragment.mEditorView.setUIListener(iUIListener);
        fragment.mEditorView.setVisibility(View.VISIBLE);
    }

    /**
     * 原生输入框小说->帖子详情回复
     * @param maxCount 上限
     */
    public static void handleReplyInner(String parentId, String hint, int maxCount, final ZyEditorHelper.IInteractListener listener, final ZyEditorHelper.IUIListener iUIListener) {
        // Follows the same flow as handleNotFullScreen, but uses initControlBar with
        // ENTRANCE_REPLY and sets no default text.
        if(listener == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityBase) {
                        ActivityBase baseActivity = (ActivityBase) APP.getCurrActivity();
                        BaseFragment fragment = baseActivity.getCoverFragmentManager().getTopFragment();
                        if(fragment != null) {
                            if(fragment.mEditorView == null) {
                                fragment.mEditorView = new ZyEditorView(APP.getCurrActivity());
                                fragment.mEditorView.initControlBar(ENTRANCE_REPLY, maxCount, listener);
                                fragment.mEditorView.setVisibility(View.INVISIBLE);
                                ViewGroup contentView = (ViewGroup) fragment.getView();
                                contentView.addView(fragment.mEditorView);
                                APP.getCurrActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                            }
                            fragment.mEditorView.updateEditTextHint(parentId, hint);
                            fragment.mEditorView.setUIListener(iUIListener);
                            fragment.mEditorView.setInteractListener(listener);
                            fragment.mEditorView.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 帖子详情回复
     */
    public static void handleReplyJs(final JSONObject object, final WebView webView) {
        // Reads the request from Data; parentId is read as an int, so a missing value becomes "0".
        JSONObject data = object.optJSONObject("Data");
        final String topicId = data.optString("topicId");
        final String parentId = String.valueOf(data.optInt("parentId"));
        final String to = data.optString("to");
        final String toUser = data.optString("toUser");
        String strHint = data.optString("hint");
        JSONObject jsonFunc = data.optJSONObject("func");
        final String keyboardOpen;
        final String keyboardClose;
        // The keyboard script callbacks are used only when both func and a WebView exist;
        // otherwise both stay empty and the UI listener returns early.
        if (jsonFunc != null && webView != null) {
            keyboardOpen = jsonFunc.optString("keyboardOpen");
            keyboardClose = jsonFunc.optString("keyboardClose");
        } else {
            keyboardOpen = "";
            keyboardClose = "";
        }

        // Without an explicit hint, the hint becomes "回复：" followed by toUser, or empty when
        // toUser is empty too.
        if (STR.isEmptyNull(strHint)) {
            if (!STR.isEmptyNull(toUser)) {
                strHint = "回复：" + toUser;
            } else {
                strHint = "";
            }
        }
        // 2000 is passed as the editor's maxCount.
        handleReplyInner(parentId, strHint, 2000,
                new ZyEditorHelper.IInteractListener() {
                    @Override
                    public void submit(final ZyEditorView editView, String editContentStr) {
                        String url = URL.appendURLParam(URL.URL_EDITOR_REPLY);
                        // The form carries content, topicId, parentId, an empty res and to, and
                        // BaseAccountHandler.addSignature signs it before sending.
                        final ArrayMap<String, String> maps = new ArrayMap<>();
                        maps.put("content", editContentStr);
                        maps.put("topicId", topicId);
                        maps.put("parentId", parentId);
                        maps.put("res", "");
                        maps.put("to", to);
                        BaseAccountHandler.addSignature(maps);
                        final HttpChannel channel = new HttpChannel();
                        channel.setOnHttpEventListener(new OnHttpEventListener() {
                            @Override
                            public void onHttpEvent(AbsHttpChannel absHttpChannel, int msg, Object obj) {
                                switch (msg) {
                                    // Event 0 is handled as a network failure and event 5 as a
                                    // response body; other events are ignored.
                                    case 0:
                                        APP.hideProgressDialog();
                                        APP.showToast(R.string.network_general_error);
                                        break;

                                    case 5:
                                        try {
                                            APP.hideProgressDialog();
                                            // 解析JSON
                                            JSONObject jsonObject = new JSONObject(obj.toString());
                                            int code = jsonObject.optInt("code");
                                            // code 0 means the reply was accepted: the editor is
                                            // hidden and the page is reloaded on the UI thread.
                                            if (code == 0) {
                                                APP.showToast(R.string.editor_submit_success);
                                                IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (editView != null) {
                                                            editView.disapear();
                                                        }
                                                        if (webView != null) {
                                                            webView.scrollTo(0, 0);
                                                            // Removes the showBox parameter before reloading;
                                                            // e.g. "...?id=1&showBox=1" becomes "...?id=1".
                                                            String url = webView.getOriginalUrl().replace("&showBox=1", "").replace("?showBox=1", "");
                                                            webView.loadUrl(url);
                                                            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                                                        }
                                                    }
                                                });
                                            } else {
                                                String errorMsg = jsonObject.optString("msg");
                                                // The failed-submit flag is set only when the server
                                                // sent no message and the default text is used.
                                                if (STR.isEmptyNull(errorMsg)) {
                                                    errorMsg = APP.getResources().getString(R.string.editor_submit_fail);
                                                    ReadDialogManager.getInstance().setSubmitFailed(true);
                                                }

                                                APP.showToast(errorMsg);
                                            }
                                            break;

                                        } catch (JSONException e) {

                                        }
                                }
                            }
                        });
                        try {
                            // Offline submissions stop here with a toast, and nothing is sent.
                            int netType = PluginRely.getNetTypeImmediately();
                            if (netType == -1) {// 无网
                                APP.showToast(R.string.network_general_error);
                                return;
                            }
                            // Parameters are URL-encoded into a UTF-8 body, and the request starts
                            // before the progress dialog appears; cancelling the dialog cancels
                            // the channel.
                            channel.getUrlString(url, Util.getUrledParamStr(maps).getBytes("UTF-8"));
                            APP.showProgressDialog(APP.getResources().getString(R.string.editor_submit_loading),
                                    new APP.OnDialogEventListener() {
                                        @Override
                                        public void onCancel(Object ob) {
                                            channel.cancel();
                                        }
                                    });
                        } catch (UnsupportedEncodingException e) {

                        }
                    }

                    // Image and book insertion are no-ops for this reply editor.
                    @Override
                    public void insertImg(ZyEditorView editView) {
                    }

                    @Override
                    public void insertBook(ZyEditorView editView, String content) {
                    }
                },
                new ZyEditorHelper.IUIListener() {
                    @Override
                    public void show(int type, int keyboardHeight) {
                        // Both keyboard callbacks run 100 ms later on the application handler.
                        if (STR.isEmptyNull(keyboardOpen)) {
                            return;
                        }
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null && !STR.isEmptyNull(keyboardOpen)) {
                                    float d = APP.getResources().getDisplayMetrics().density;
                                    int mControlBarHeight = 0;
                                    // Casts the current activity to ActivityBase; the top
                                    // fragment's editor supplies the control bar height, or 0 when
                                    // there is none.
                                    BaseFragment fragment = ((ActivityBase) APP.getCurrActivity()).getCoverFragmentManager().getTopFragment();
                                    if (fragment != null && fragment.mEditorView != null) {
                                        mControlBarHeight = fragment.mEditorView.getControlBarHeight();
                                    }
                                    // Converts pixels to dp: a keyboard of 800 px plus a control
                                    // bar of 150 px at density 2.5 gives 380, sent as
                                    // keyboardOpen(380).
                                    int show_pos = (int) ((keyboardHeight + mControlBarHeight) / d);
                                    String url = "javascript:" + keyboardOpen + "(" + show_pos + ")";
                                    webView.loadUrl(url);
                                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                                }
                            }
                        }, 100);
                    }

                    @Override
                    public void hide() {
                        if (STR.isEmptyNull(keyboardClose)) {
                            return;
                        }
                        IreaderApplication.getInstance().getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (webView != null && !STR.isEmptyNull(keyboardClose)) {
                                    // keyboardClose is called with no arguments.
                                    String url = "javascript:" + keyboardClose + "()";
                                    webView.loadUrl(url);
                                    SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                                }
                            }
                        }, 100);
                    }
                });
    }

    /**
     * 编辑页面
     */
    public static void handleEditTopicJs(final JSONObject object) {
        // Returns early when no activity is current, and the launch re-reads the current activity
        // on the UI thread.
        if(APP.getCurrActivity() == null) {
            return;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonData = object.optJSONObject("Data");
                    String circleId = jsonData.optString("circleId");
                    String topicId = jsonData.optString("topicId");
                    boolean caUpImg = jsonData.optBoolean("caUpImg");
                    String upImgToast = jsonData.optString("upImgToast");
                    String activityId = jsonData.optString("activityId");
                    String activityDesc = jsonData.optString("activityDesc");
                    // fastjson also maps the whole Data object onto ParserResultInfo, which is
                    // passed as a Parcelable alongside the individual fields.
                    String result = jsonData.toString();
                    ParserResultInfo resultBean = JSON.parseObject(result, ParserResultInfo.class);
                    String pluginBookDetail = DynamicPluginLauncher.getPluginPath("pluginwebdiff_djbookdetail");
                    // The target is a fragment path inside the dynamic plugin; entrance
                    // ENTRANCE_TOPIC and maxCount 2000 are fixed.
                    String path = pluginBookDetail + "/BookCommentFragmentNew";
                    Bundle bundle = new Bundle();
                    bundle.putInt("supportEntrance", ZyEditorHelper.ENTRANCE_TOPIC);
                    bundle.putInt("maxCount", 2000);
                    bundle.putString("circleId", circleId);
                    bundle.putString("topicId", topicId);
                    bundle.putBoolean("caUpImg", caUpImg);
                    bundle.putString("upImgToast", upImgToast);
                    bundle.putParcelable("parserResultInfo", resultBean);
                    bundle.putString("activityId", activityId);
                    bundle.putString("activityDesc", activityDesc);

                    // Started for result with request code 8456.
                    DynamicPluginLauncher.startFragmentForResult(APP.getCurrActivity(), path, bundle, 8456, true);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * 表情VIP订购完成后更新我的表情包
     */
    @VersionCode(760)
    public static void handleEmotVipOrderFinish(JSONObject object) {

        // Same shape as handleEmotOrderFinish, but success re-checks the user's assets instead of
        // marking one pack, and the result intent carries no fee id.
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = object.optJSONObject("Data");
                    int resultCode = jsonObject.optInt("Code", -1);
                    if (resultCode == 0) {
                        EmotPackManager.checkAssetsReady();
                    }

                    if(APP.getCurrActivity() != null && (APP.getCurrActivity() instanceof ActivityFee || APP.getCurrActivity() instanceof ActivityReFee)) {
                        Intent i = new Intent();
                        APP.getCurrActivity().setResult(Activity.RESULT_OK, i);
                        APP.getCurrActivity().finish();
                    }

                    String msg = jsonObject.optString("Msg", "");
                    if (!STR.isEmptyNull(msg)) {
                        APP.showToast(msg);
                    }

                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * 判断表情包是否需要购买(免费的不需要购买，收费的需要判断当前用户是否已购买)
     */
    public static boolean isNeedBuy(EmotPackInfo emotPackInfo) {
        boolean ownPack = false;
        // Ownership counts only while assets are current for this user: a paid pack returns true
        // when it is not owned or the assets belong to another user, and a free pack always
        // returns false.
        if (!getNeedUpdateAsset() && emotPackInfo.own == PACK_OWN_YES) {// 该用户已经购买
            ownPack = true;
        }
        return (emotPackInfo.is_free == PACK_FREE_NO && !ownPack);
    }

    /**
     * 更新当前用户的表情包数据
     */
    public static void updateCurUsrAsset() {
        // Delegates to EmotPackManager.checkAssetsReady; checkItemClick calls it and then drops
        // the tap.
        EmotPackManager.checkAssetsReady();
    }

    /**
     * 是否需要重新下载用户包
     **/
    public static boolean getNeedUpdateAsset() {
        String needDownLoadUsrPack = SPHelperTemp.getInstance().getString(assetUserSpKey, "");
        // True until updateAssetFinish records the current user, and true again after an account
        // switch.
        return !needDownLoadUsrPack.equals(Account.getInstance().getUserName());
    }

    /**
     * 表情包下载完成后置位
     **/
    public static void updateAssetFinish() {
        // Records the current user name, after which getNeedUpdateAsset returns false for that
        // user and isNeedBuy trusts the own flag.
        SPHelperTemp.getInstance().setString(assetUserSpKey, Account.getInstance().getUserName());
    }

    /**
     * 初始化回调接口，表情图片刷新时重绘view
     */
    public static void initEmotDrawableCallback(CharSequence content, final View view) {
        // Does nothing for null content or view, for unspanned text, or for text with no
        // EmotSourceSpan.
        if (null != content && (null != view)) {
            if (content instanceof Spanned) {
                Spanned span = (Spanned) content;
                EmotSourceSpan[] emotSpans = span.getSpans(0, content.length(), EmotSourceSpan.class);
                if ((null != emotSpans) && (0 < emotSpans.length)) {
                    // One callback is shared by every emoji span, and it invalidates the whole
                    // view whenever any of their drawables asks for a redraw.
                    EmotSourceSpan.EmotDrawableCallback callback = new EmotSourceSpan.EmotDrawableCallback() {
                        @Override
                        public void invalidateDrawable(@NonNull Drawable who) {
                            view.invalidate();
                        }
                    };
                    for (EmotSourceSpan emotSpan : emotSpans) {
                        emotSpan.setDrawableCallback(callback);
                    }
                }
            }
        }
    }

    // 判断虚拟导航栏是否显示
    public static boolean navigationBarExist(Context activity){
        if (activity == null) {
            return false;
        }
        // A device lacking both a permanent menu key and a back key is treated as showing a
        // navigation bar.
        boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if(!hasMenuKey && !hasBackKey){
            // 没有实体按键，说明有导航栏
            return true;
        }

        // 比较屏幕真实尺寸与可用尺寸，有差值说明有导航栏
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        // Below API 17 realMetrics stays zero, so the comparison below is false and no bar is
        // reported.
        if (Build.VERSION.SDK_INT >= 17) {
            display.getRealMetrics(realMetrics);
        }
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Example: a real size of 1080x2340 against a usable 1080x2210 leaves 130 px, so a bar is
        // reported.
        return realMetrics.widthPixels - metrics.widthPixels > 0 || realMetrics.heightPixels - metrics.heightPixels > 0;
    }

    public static int getNavigationHeight(Context activity) {
        if (activity == null) {
            return 0;
        }

        if (navigationBarExist(activity)) {
            // Reads the platform dimen navigation_bar_height in pixels when a bar is detected, and
            // returns 0 otherwise.
            return activity.getResources().getDimensionPixelSize(activity.getResources().getIdentifier("navigation_bar_height", "dimen", "android"));
        }

        return 0;
    }
}
