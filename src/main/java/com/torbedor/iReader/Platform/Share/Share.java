/*
 * Keeps one process-wide sharing coordinator that loads the ordered list of share channels once,
 * from a channel config string or the bundled share5.cfg asset, and hands share requests to
 * channel-specific handlers. onShare writes the channel onto the request, builds the handler on
 * the UI thread and stores it in base, which onEditedShare, onShareWxSuccess, isShareWx and
 * recycle later act on. shareWeb turns a JSON page payload into a typed request, downloading its
 * picture to the cache first when one is given. shareBook asks the server for share info and runs
 * the returned command, and shareImage captures a preview view into a cached PNG for an image
 * share dialog.
 */
package com.torbedor.iReader.Platform.Share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.dj.cihuai.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Platform.Share.view.TxtPreviewView;
import com.torbedor.iReader.Platform.msg.channel.MsgChannelManager;
import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.online.JavascriptAction;
import com.torbedor.iReader.online.ui.booklist.detail.BookDetailNavigator;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享
 *
 */
public class Share
{

    /**
     * 分享状态码
     */
    public static class ShareStatusCode
    {
        public static final int UNSET = -1;

        public static final int DISABLED = 0;
        public static final int ENABLED = 1;
    }

    /**
     * -0X80000000 overflows back to Integer.MIN_VALUE, so sharedStatus holds that value until
     * setSharedStatus is called.
     */
    public static final int SHARE_STATUS_INIT = -0X80000000;

    //========================
    /**
     * 成员变量
     */
    //========================
    private static Share      instance;
    /**
     * Handler for the latest onShare; null until the first one runs on the UI thread. finishShare
     * and onEditedShare read it without a null check, so they expect an earlier onShare to have
     * set it.
     */
    private       ShareHandler base;
    private       int         sharedStatus      = SHARE_STATUS_INIT; //分享的status

    /**
     * Set in init's finally block, so a load that failed still counts as done and is never
     * retried.
     */
    private boolean initialized = false;                        //是否初始化完毕
    /**
     * Stays null unless init parses a non-empty config; otherwise sorted ascending by order.
     */
    private List<ShareItem> shareTypes;                         //分享类型定义
    private Comparator<ShareItem> shareTypeComparator = new Comparator<ShareItem>()//比较器
    {
        @Override
        public int compare(ShareItem lhs, ShareItem rhs)
        {
            int lhsValue = lhs.order;
            int rhsValue = rhs.order;
            // Explicit comparisons instead of subtraction avoid int overflow; Collections.sort is
            // stable, so equal orders keep their config order, e.g. orders 3,1,2 become 1,2,3.
            return (lhsValue > rhsValue ? 1 : (lhsValue < rhsValue ? -1 : 0));
        }
    };

    /**
     * On a fresh instance initialized is false, so construction always loads the share types with
     * the application context.
     */
    private Share()
    {
        if (!initialized)
        {
            //读取分享的类型的定义，加载配置文件中的分享信息
            this.init(IreaderApplication.getInstance());
        }
    }

    /**
     * Reports the click for analytics first, then drives the handler: unsupported handlers get
     * onPrepare, a note request that keeps its edit box opens the editor, and any other request
     * finishes directly.
     */
    private void finishShare()
    {
        // Analytics errors are swallowed so they never stop the share itself.
        try
        {
            MessageReq req = base.req;
            String pos = req.mPos;
            String type = String.valueOf(req.mEnum);
            String itemId = base.req.mBookId;
            EventMapData map = new EventMapData();

            HashMap<String, String> hash = new HashMap<>();
            //分享渠道类型
            hash.put("share_type", ShareUtil.getShareType(base.req.mEnum));
            map.ext = hash;
            Util.clickEvent(map);

            reportShareClick(pos, itemId, type);

        } catch (Exception e)
        {
        }

        if (!base.isSupported())
        {
            base.onPrepare();
        } else
        {
            if (base.isSupported() && base.req instanceof MessageReqNote && !base.req.isHideEdit)
            {
                base.openEditor();

            } else if (base.isSupported())
            {
                base.onFinish();
            }

        }

    }

    /**
     * Only the four text-style types get a TxtPreviewView; any other type returns null, which
     * makes shareImage return null without showing a dialog.
     */
    private View createPreviewView(@NonNull Context context, @NonNull String type, Bundle bundle)
    {
        View view = null;
        switch (type)
        {
            case "comment_chapter":
            case "comment_book":
            case "comment_idea":
            case "book_txt":
                view = new TxtPreviewView(context, type);
                ((TxtPreviewView) view).setData(type, bundle);
                break;
            default:
        }
        return view;
    }

    /**
     * Lazily creates the singleton; because the constructor runs init, the first call also reads
     * the share config.
     */
    public static final Share getInstance()
    {
        if (instance == null)
        {
            synchronized (Share.class)
            {
                instance = new Share();
                return instance;
            }
        } else
        {
            return instance;
        }
    }

    /**
     * 上报点击
     */
    private void reportShareClick(String location, String itemId, String method)
    {
        try
        {
            // Sends click_share with the book id, the channel enum as text and the position;
            // item_type is always book, and JSON errors are logged, not thrown.
            JSONObject jo = new JSONObject();
            jo.put("item_id", itemId);
            jo.put("item_type", "book");
            jo.put("share_method", method);//分享渠道
            jo.put("share_location", location);//分享位置
            SensorsDataHelper.trackEvent2("click_share", jo);
        } catch (Exception e)
        {
            LOG.e(e);
        }
    }

    /**
     * 获取分享类型
     *
     * @return
     */
    public synchronized List<ShareItem> getShareTypes()
    {
        // Returns the internal list itself, or null when no config text was found.
        return shareTypes;
    }

    public int getSharedStatus()
    {
        return sharedStatus;
    }

    /**
     * 获取当前分享处理器
     *
     * @return
     */
    public ShareHandler getmBase()
    {
        return base;
    }

    /**
     * 功能：加载分享类型的配置，只加载一次
     *
     * @param context Context
     */
    public synchronized void init(Context context)
    {

        // The check runs under the instance lock, so callers racing here load the config at most
        // once.
        if (initialized)
        {
            return;
        }
        // A non-empty config from the channel manager wins; the bundled asset is read only when it
        // is null or empty.
        String strTypes = MsgChannelManager.getInstance().getConfig(String.valueOf(11));
        InputStream is = null;
        ByteArrayOutputStream baos = null;
        try
        {
            if (STR.isEmptyNull(strTypes))
            {
                is = context.getAssets().open("share5.cfg");
                byte[] bys = new byte[4096];
                baos = new ByteArrayOutputStream();
                int len = 0;
                // Copies the asset in 4096-byte chunks until read stops returning a positive
                // count, e.g. a 10000-byte file takes 4096, 4096 and 1808 bytes.
                while ((len = is.read(bys, 0, 4096)) > 0)
                {
                    baos.write(bys, 0, len);
                }
                // An empty asset leaves strTypes empty, so shareTypes stays null.
                if (baos.size() > 0)
                {
                    strTypes = new String(baos.toByteArray(), "UTF-8");
                }

            }
            if (!STR.isEmptyNull(strTypes))
            {
                // Each entry needs a string type and an int sort; a missing one throws, the catch
                // prints it, and shareTypes keeps the entries added so far, unsorted.
                JSONArray array = new JSONArray(strTypes);
                int len = array.length();
                shareTypes = new ArrayList<ShareItem>();

                Log.e("TEST", array.toString());
                for (int i = 0; i < len; i++)
                {
                    JSONObject jsonObject = array.getJSONObject(i);

                    String name = jsonObject.optString("name", "");
                    String type = jsonObject.getString("type");
                    int order = jsonObject.getInt("sort");
                    String iconUrl = jsonObject.optString("iconUrl", "");

                    ShareItem item = new ShareItem();
                    // Types are stored lowercase, e.g. "QQ" becomes "qq".
                    item.type = type.toLowerCase();
                    item.order = order;
                    // item.name receives the icon URL and item.description the display name.
                    item.name = iconUrl;
                    item.description = name;
                    shareTypes.add(item);
                }
                if (shareTypes.size() > 0)
                {
                    Collections.sort(shareTypes, shareTypeComparator);
                }
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            FILE.close(is);
            FILE.close(baos);
            initialized = true;
        }
    }

    public synchronized boolean isShareWx()
    {
        try
        {
            // False until onShare has built a handler; true only for the two WeChat channels.
            if (base == null || base.req == null)
            {
                return false;
            }
            return base.req.mEnum == ShareEnum.WEIXIN || base.req.mEnum == ShareEnum.WEIXIN_FRIEND;
        } catch (Exception e)
        {
        }
        return false;
    }

    /**
     * 功能：分享编辑后的消息
     *
     * @param activity Activity
     * @param message  MessageReq
     * @param status   IShareStatus
     */
    public final synchronized void onEditedShare(Activity activity,
                                                 MessageReq message,
                                                 IShareStatus status)
    {
        // Reuses the handler from the last onShare, swapping in the edited request and status,
        // then prepares or finishes without opening the editor again.
        base.req = message;
        base.setShareStatus(status);

        if (!base.isSupported())
        {
            base.onPrepare();
        } else if (base.isSupported())
        {
            base.onFinish();
        }

    }

    /**
     * 分享
     *
     * @param activity 由于需要使用Activity的特性，必需是Activity类型
     * @param e        分享的类型
     * @param req      {@link MessageReq}, or its super-type
     * @param status   {@link IShareStatus}，用于设置正确的分享状态
     */
    public final synchronized void onShare(Activity activity, ShareEnum e, MessageReq req, IShareStatus status)
    {
        onShare(activity, e, req, status, false);
    }

    public final synchronized void onShare(final Activity activity,
                                           ShareEnum e,
                                           final MessageReq req,
                                           final IShareStatus status,
                                           final boolean isEdited)
    {
        // A null activity or request is ignored; the channel is written to the request on the
        // calling thread, while the handler is built later on the UI thread.
        if (activity == null || req == null)
        {
            return;
        }
        req.mEnum = e;
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                ShareEnum shareEnum = req.mEnum;
                // NONE reports status 7 with a prompt to choose a type and creates no handler,
                // leaving base as it was.
                if (shareEnum == ShareEnum.NONE)
                {
                    if (status != null)
                    {
                        status.onShareStatus(req, 7, "请选择分享的类型");
                    }
                    return;
                }
                //使用Base代表的具体分享对象
                switch (shareEnum)
                {
                    // QQ and QQ_ZONE share one handler type, as do both WeChat channels; a channel
                    // not listed returns without replacing base.
                    case QQ:
                    case QQ_ZONE:
                        base = new QQShareHandler(activity, req);
                        break;
                    case WEIXIN:
                        base = new WeixinShareHandler(activity, req);
                        break;
                    case WEIXIN_FRIEND:
                        if (isEdited)
                        {
                            // For an edited WEIXIN_FRIEND share the summary replaces the title
                            // before the handler reads the request.
                            req.setTitle(req.mSummary);
                        }
                        base = new WeixinShareHandler(activity, req);
                        break;
                    case SAVE_IMAGE:
                        base = new SaveImageShareHandler(activity, req);
                        break;
                    case OTHER:
                        base = new OtherShareHandler(activity, req);
                        break;
                    case NOTE:
                        base = new NoteShareHandler(activity, req);
                        break;
                    default:
                        return;
                }
                // The status is attached before finishShare so the handler already has it when it
                // prepares, edits or finishes.
                base.setShareStatus(status);
                // 非批注方式分享批注时不显示编辑框
                if (req instanceof MessageReqNote && req.mEnum != ShareEnum.NOTE)
                {
                    // A note shared through any channel other than NOTE skips the editor, which
                    // makes finishShare go straight to onFinish.
                    req.isHideEdit = true;
                }
                finishShare();
            }
        });
    }

    /**
     * 微信回调这里，设置成功
     */
    public synchronized void onShareWxSuccess()
    {
        // Ignored when no handler exists or the current request is not a WeChat one, e.g. a
        // callback arriving after a QQ share.
        if (base == null || base.req == null)
        {
            return;
        }

        if (base.req.mEnum == ShareEnum.WEIXIN || base.req.mEnum == ShareEnum.WEIXIN_FRIEND)
        {
            base.onWeixinSuccess();
        }

    }

    public final synchronized void recycle()
    {
        // 回收当前的所有分享状态
        if (base != null)
        {
            // Releases the current handler but keeps the reference, so base still points to it
            // afterwards.
            base.release();
        }
    }

    public void setSharedStatus(int type)
    {
        this.sharedStatus = type;
    }

    /**
     * 分享书籍详情给好友
     *
     * @param id 书籍id
     */
    public void shareBook(final Context context, String id, final OnShareSuccessListener listener)
    {
        // Delegates with an empty position, which ends up as pos= in the query.
        shareBook(context, id, "", listener);
    }

    /**
     * 分享书籍详情给好友
     *
     * @param id 书籍id
     */
    public void shareBook(final Context context, String id, String cid, String type, String position, final OnShareSuccessListener listener)   //type:book?chapter
    {
        // An empty type falls back to the book type and an empty cid to "", but position is used
        // as given, so null becomes the text null; e.g. id 123, no cid, position shelf gives
        // type=<book type>&bid=123&cid=&pos=shelf.
        String typeName = TextUtils.isEmpty(type) ? ShareUtil.getTypeBook() : type;
        String csid = TextUtils.isEmpty(cid) ? "" : cid;
        String pos = position;
        String param = "type=" + typeName + "&bid=" + id + "&cid=" + csid + "&pos=" + pos;

        APP.showProgressDialog("");
        ShareUtil.fetchShareBookInfo(param, new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel channel, int event, Object data)
            {
                // Only events 0 and 5 are handled here, and both hide the progress dialog shown
                // above.
                switch (event)
                {
                    case 0:
                        APP.hideProgressDialog();
                        APP.showToast("请检查网络连接");
                        break;
                    case 5:
                        APP.hideProgressDialog();
                        if (data != null)
                        {
                            try
                            {
                                JSONObject response = new JSONObject(String.valueOf(data));
                                int code = response.optInt("code");
                                String msg = response.optString("msg");
                                String body = response.optString("body");
                                // A nonzero code shows msg; code 0 with a non-empty body runs the
                                // body as a JavascriptAction command; malformed JSON is only
                                // printed.
                                if (code != 0)
                                {
                                    APP.showToast(msg);
                                } else if (!TextUtils.isEmpty(body))
                                {
                                    new JavascriptAction().do_command(body);
                                }

                            } catch (JSONException e)
                            {
                                e.printStackTrace();
                            }
                        }
                        break;
                }
            }
        });
        // The listener is attached as soon as the request starts, not when it answers; contexts
        // that are not ActivityBase get no listener.
        if (context instanceof ActivityBase)
        {
            ((ActivityBase) context).setOnShareListener(listener);
        }
    }

    /**
     * 分享APK
     */
    public void shareAPk()
    {
        // Builds a link payload for the app download URL and shares it through shareWeb on the
        // current activity, with the wx-friend special flag set on the status.
        String title = APP.getString(R.string.share_apk_title);
        String content = APP.getString(R.string.share_apk_content);
        String sid = URL.getShareAPkUrl();
        String desc = APP.getString(R.string.share_icon_linkurl);

        String sImage = "exp";
        String icon = "exp";
        JSONObject jsonObject = BookDetailNavigator.buildBookListJson(title, content, sid, desc, sImage, icon);
        ShareStatus status = new BookShareHelper();
        status.setIsWxFriendSpecial(true);
        getInstance().shareWeb(APP.getCurrActivity(), jsonObject, status);
    }

    /**
     * 分享APK
     */
    public void shareAPk(String title, String content, String url)
    {
        // Same as the no-argument variant but with the caller's title, content and URL.
        String desc = APP.getString(R.string.share_icon_linkurl);

        String sImage = "exp";
        String icon = "exp";
        JSONObject jsonObject = BookDetailNavigator.buildBookListJson(title, content, url, desc, sImage, icon);
        ShareStatus status = new BookShareHelper();
        status.setIsWxFriendSpecial(true);
        getInstance().shareWeb(APP.getCurrActivity(), jsonObject, status);
    }


    /**
     * 分享
     *
     * @param context 当前Context
     * @param id      分享的ID
     */
    public void shareBook(final Context context, String id, String position, final OnShareSuccessListener listener)   //type:book?chapter
    {
        // Book shares carry no chapter id.
        shareBook(context, id, "", ShareUtil.getTypeBook(), position, listener);
    }

    public Dialog shareImage(@NonNull Activity context, @NonNull String type, Bundle bundle)
    {
        final View view = createPreviewView(context, type, bundle);
        if (view == null)
        {
            return null;
        }

        //构建图片分享请求
        final MessageReqImage imageReq = new MessageReqImage();
        // With the edit box hidden, finishShare never opens the editor for this request.
        imageReq.isHideEdit = true;//不显示编辑框
        UIShare dialog = new UIShare(context);
        dialog.setShareData(view, imageReq);
        dialog.show();
        // The capture is deferred until the main queue is idle after show(), so the preview has
        // had a chance to lay out before BM.getPicture draws it.
        Looper.myQueue().addIdleHandler(new MessageQueue.IdleHandler()
        {
            @Override
            public boolean queueIdle()
            {
                if (TextUtils.isEmpty(imageReq.mImageURL))
                {
                    // The name uses the request's hash code, e.g. screen_12345.png in the cache
                    // dir, so each request writes its own file.
                    String filePath = PATH.getCacheDir() + "screen_" + imageReq.hashCode() + ".png";
                    BM.compress(BM.getPicture(view), filePath);
                    imageReq.mImageURL = filePath;
                }
                // Returning false removes the idle handler, so the capture runs at most once.
                return false;
            }
        });
        return dialog;
    }


    /**
     * 分享网页的信息
     *
     * @param activity
     * @param data     data中可能包含Speaker
     */
    public void shareWeb(final Activity activity, JSONObject data, final IShareStatus status)
    {
        MessageReq req;

        //获取会话的每一项的信息
        try
        {
            String name;            //标题
            String desc = "";           //描述
            String link = "";           //链接
            String image = "";          //图片链接
            String typeShare;           //分享类型
            String bookType = "";
            String currentAD;

            // title and shareType are required; a missing one throws and the outer catch drops the
            // share silently.
            name = data.getString("title");
            desc = data.optString("summary", "");
            link = data.optString("url", "");
            image = data.optString("picUrl", "");
            typeShare = data.getString("shareType");
            data.optBoolean("isEdit", false);

            // Whether a Speaker key is present, not its value, decides if a speaker is set; an
            // empty value falls back to the default web speaker.
            boolean isHaveSpeaker = data.has("Speaker");
            currentAD = data.optString("Speaker", "");
            bookType = data.optString("bookType", "");

            JSONObject jo = data.optJSONObject("attract");
            String type = jo.optString("type", "");//分享的类型
            String pos = jo.optString("pos", "");
            BEvent.event("storeShare", jo != null ? jo.toString() : "");

            //构建网页分享
            if (type.equalsIgnoreCase(ShareUtil.getTypeBook()))
            {
                //分享书籍的类型
                MessageReqBook book = new MessageReqBook(name, desc, desc, pos, type, link, image, "");
                book.mbookType = bookType;
                req = book;
            } else if (type.equalsIgnoreCase(ShareUtil.getTypeImage()))
            {
                MessageReqImage image_type = new MessageReqImage(name, desc, desc, pos, type, image);
                req = image_type;
            } else
            {
                if (!STR.isEmptyNull(link))
                {
                    MessageReqLink link_type = new MessageReqLink(name, desc, desc, pos, type, link, image);
                    req = link_type;
                } else
                {
                    MessageReq defaultType = new MessageReq(name, desc, desc, pos, type);
                    req = defaultType;
                }
            }
            if (isHaveSpeaker)
            {
                String sender = "";
                if (STR.isEmptyNull(currentAD))
                {
                    //默认的分享文字
                    sender = ShareUtil.defaultWebSpeaker();
                } else
                {
                    sender = currentAD;
                }
                req.mSpeaker = sender;
            }

            // The attr JSON is appended to the request and its bid becomes the book id.
            JSONObject attr = jo.optJSONObject("attr");
            if (attr != null)
            {
                req.add(attr.toString());
                req.setBookId(attr.optString("bid"));
            }

            // shareType is matched case-insensitively; unknown values stay NONE, which onShare
            // answers with status 7.
            ShareEnum e = ShareEnum.NONE;
            //获取分享的类型
            if (typeShare.equalsIgnoreCase("qq")) e = ShareEnum.QQ;
            else if (typeShare.equalsIgnoreCase("qq_zone")) e = ShareEnum.QQ_ZONE;
            else if (typeShare.equalsIgnoreCase("weixin")) e = ShareEnum.WEIXIN;
            else if (typeShare.equalsIgnoreCase("weixin_friend")) e = ShareEnum.WEIXIN_FRIEND;
            else if (typeShare.equalsIgnoreCase("other")) e = ShareEnum.OTHER;
            req.mEnum = e;

            //如果有图片地址，需要先下载图片
            if (!STR.isEmptyNull(image))
            {
                // With a picture URL the request is handled as an image request; the cache file is
                // named by the hash code of mImageURL, so the same URL maps to the same file and
                // is downloaded only once.
                MessageReqImage message_image = (MessageReqImage) req;
                final String cachePath = PATH.getCacheDir() + message_image.mImageURL.hashCode();
                if (FILE.isExist(cachePath))
                {
                    message_image.mImageURL = cachePath;
                    onShare(activity, e, req, status);
                    return;
                }
                final MessageReqImage imageReq = message_image;
                final HttpChannel channel = new HttpChannel();
                channel.setOnHttpEventListener(new OnHttpEventListener()
                {
                    @Override
                    public void onHttpEvent(AbsHttpChannel channel, int event, Object data)
                    {
                        switch (event)
                        {
                            case 7:
                            {
                                // Event 7 shares the cached file only if it exists; otherwise it
                                // shows share_fail.
                                APP.hideProgressDialog();
                                if (!FILE.isExist(cachePath))
                                {
                                    APP.showToast(R.string.share_fail);
                                    return;
                                }
                                imageReq.mImageURL = cachePath;
                                Share.this.onShare(activity, imageReq.mEnum, imageReq, status);
                            }
                            break;
                            // Event 0 shows share_fail and, for a ShareStatusAdapter, sets its
                            // status to 2.
                            case 0:
                                APP.hideProgressDialog();
                                APP.showToast(R.string.share_fail);
                                if (status instanceof ShareStatusAdapter)
                                    ((ShareStatusAdapter) status).setStatus(2);
                                break;
                        }
                    }
                });
                // 下载图片
                APP.showProgressDialog(APP.getString(R.string.tip_loading), new APP.OnDialogEventListener()
                {
                    @Override
                    public void onCancel(Object tag)
                    {
                        // Cancelling the progress dialog cancels the download.
                        channel.cancel();
                    }

                }, null);
                channel.getUrlFile(imageReq.mImageURL, cachePath);
                // Returns right after starting the download; the share resumes in the listener
                // once event 7 arrives.
                return;
            }

            // Without a picture the request is shared at once.
            onShare(activity, e, req, status);
        } catch (Exception e)
        {
        }

    }

}
