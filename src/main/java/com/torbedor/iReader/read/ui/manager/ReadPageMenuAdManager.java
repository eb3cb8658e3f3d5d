/*
 * Fetches the reading-page menu ad banner over HTTP, parses its JSON into AdBanner and AdItem
 * objects, and keeps the result in a static cache. getNextItem hands those items out in turn. When
 * AdUtil.isPreventAd() is true, it uses only the items that are not marked as non-VIP. Both
 * rotations share one index. The static helpers on the display side load an image through
 * VolleyLoader's cache on the main thread, crop a bitmap to rounded corners, and dim or undim an
 * ImageView's drawable.
 */
package com.torbedor.iReader.read.ui.manager;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dj.cihuai.pushfrequency.QueryStringBuilder;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadPageMenuAdManager
{
    public static final String TAG = "ReadPageMenuOperationManager";
    private static ReadPageMenuAdManager instance;

    /**
     * Stays null until a successful response carrying a banner arrives. After that it is replaced
     * only by a later successful response, so a failed refresh keeps the previous banner.
     */
    private static AdBanner cachedBanner;
    /**
     * Shared by getNextItem and getNextVipItem, so moving between the full list and the VIP list
     * carries on from the same position. Each method resets it to 0 once it runs past its own list
     * size.
     */
    private int rotateIndex = 0;
    public static class AdBanner
    {
        private int id;
        private List<AdItem> items;

        public int getId()
        {
            return id;
        }

        public List<AdItem> getItems()
        {
            return items;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public void setItems(List<AdItem> items)
        {
            this.items = items;
        }
    }

    public static class AdItem
    {
        private long id;
        private String imgUrl;
        private String url;
        private String showUserType;

        public long getId()
        {
            return id;
        }

        public void setImgUrl(String imgUrl)
        {
            this.imgUrl = imgUrl;
        }

        public void setUrl(String url)
        {
            this.url = url;
        }

        public void setShowUserType(String showUserType)
        {
            this.showUserType = showUserType;
        }

        public String getImgUrl()
        {
            return imgUrl;
        }

        public void setId(long id)
        {
            this.id = id;
        }

        public String getShowUserType()
        {
            return showUserType;
        }

        public String getUrl()
        {
            return url;
        }
    }

    private ReadPageMenuAdManager()
    {
    }

    /**
     * Lazily creates the single instance. It checks again inside the class lock so that threads
     * racing on first use still create only one instance.
     */
    public static ReadPageMenuAdManager getInstance()
    {
        if (instance == null)
        {
            synchronized (ReadPageMenuAdManager.class)
            {
                if (instance == null)
                {
                    instance = new ReadPageMenuAdManager();
                }
            }
        }
        return instance;
    }

    public void refresh()
    {
        requestBanner();
    }

    /**
     * The request is asynchronous, so cachedBanner changes only later, inside the listener. A
     * getNextItem call made right after this still sees the old banner, or null.
     */
    public void requestBanner()
    {
        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int actionId, Object param1, Object... param2) {
                // 5: response received
                if (actionId == 5) {
                    // Only a response with code 0 and a body.banner object replaces the cache. A
                    // missing code, a non-zero code, a missing body or banner, or any exception
                    // thrown during parsing is swallowed and leaves the cache as it was.
                    try {
                        JSONObject data = new JSONObject(String.valueOf(param1));
                        int code = data.optInt("code", -1);
                        if (code != 0)
                        {
                            return;
                        }

                        JSONObject body = data.optJSONObject("body");
                        if (body == null)
                        {
                            return;
                        }

                        JSONObject banner = body.optJSONObject("banner");
                        if (banner != null)
                        {
                            cachedBanner = parseBanner(banner);
                        }
                    }
                    catch (Throwable e)
                    {
                    }
                }
            }
        };

        String username = PluginRely.getUserName();
        String pageId = "";
        Map<String, String> param = new HashMap<>();
        param.put("usr", username);
        // Signing parameters are added to the map before it is turned into the query string, so
        // they sit alongside usr in the request.
        PluginRely.addSignParam(param);

        if (PluginRely.isDebuggable()) {
            LOG.E("sign_check", "fetch - usr:" + username);
        }

        String query = QueryStringBuilder.buildQuery(param, pageId);
        // The built query is appended straight onto URL_READ_MENU_OPERATION, and the result then
        // goes through appendURLParam.
        String requestUrl = PluginRely.appendURLParam(URL.URL_READ_MENU_OPERATION + query, false, false);

        PluginRely.getUrlString2(true, requestUrl, listener, null, false);

        PluginRely.logI(TAG," requestUrl = " + requestUrl);
    }

    /**
     * Hands out items round-robin. With 3 items and rotateIndex at 0, successive calls return
     * items 0, 1 and 2. The fourth call finds 3 >= 3, resets to 0 and returns item 0 again.
     * Returns null when there is no banner or it has no items.
     */
    public synchronized AdItem getNextItem()
    {
        if (cachedBanner == null || cachedBanner.getItems() == null || cachedBanner.getItems().size() <= 0)
        {
            PluginRely.logI(TAG,"  阅读页菜单栏广告位 广告数据为空");
            return null;
        }

        if (AdUtil.isPreventAd())
        {
            return getNextVipItem();
        }

        // The reset happens before reading because a refresh can shrink the list, and the VIP
        // rotation can leave the index beyond it.
        if (rotateIndex >= cachedBanner.getItems().size())
        {
            rotateIndex = 0;
        }
        AdItem item = cachedBanner.getItems().get(rotateIndex);
        rotateIndex++;
        return item;
    }

    /**
     * 获取下一条vip数据
     */
    private synchronized AdItem getNextVipItem()
    {
        if (cachedBanner == null || cachedBanner.getItems() == null || cachedBanner.getItems().size() <= 0)
        {
            PluginRely.logI(TAG,"  阅读页菜单栏广告位 广告数据为空");
            return null;
        }

        List<AdItem> banners = cachedBanner.getItems();
        // The VIP list is rebuilt on every call. It keeps items whose showUserType differs from
        // VALUE_NOVIP and skips null entries.
        List<AdItem> vipItems = new ArrayList<>();
        for(AdItem item:banners)
        {
            if (item != null && !CONSTANT.VALUE_NOVIP.equals(item.showUserType))
            {
                vipItems.add(item);
            }
        }

        if (Util.isEmpty(vipItems))
        {
            PluginRely.logI(TAG,"  阅读页菜单栏广告位 vip可展示的数据为空");
            return null;
        }

        // Example: with 4 items of which 2 are eligible and rotateIndex at 3, the index resets to
        // 0, the first eligible item is returned and the index becomes 1.
        if (rotateIndex >= vipItems.size())
        {
            rotateIndex = 0;
        }
        AdItem item = vipItems.get(rotateIndex);
        rotateIndex++;
        return item;
    }

    /**
     * When "items" is absent or empty, the banner's item list stays null, and getNextItem treats
     * that banner as empty. Absent ids become 0 through optInt, and absent strings become ""
     * through optString.
     */
    private AdBanner parseBanner(JSONObject banner)
    {
        if (banner == null)
        {
            return null;
        }

        AdBanner ad = new AdBanner();
        ad.setId(banner.optInt("id"));
        JSONArray items = banner.optJSONArray("items");
        if (items == null || items.length() == 0) {
        }
        else {
            List<AdItem> adItems = new ArrayList<>();
            int len = items.length();
            for (int i = 0; i < len; i++) {
                JSONObject itemObj = items.optJSONObject(i);
                AdItem item = new AdItem();
                item.setId(itemObj.optInt("id"));
                item.setImgUrl(itemObj.optString("imgUrl"));
                item.setUrl(itemObj.optString("url"));
                item.setShowUserType(itemObj.optString("showUserType"));
                adItems.add(item);
            }
            ad.setItems(adItems);
        }
        return ad;
    }

    /**
     * fromCache is true only when the bitmap came straight from VolleyLoader's cache during the
     * loadBitmap call itself.
     */
    public interface BitmapCallback
    {
        void onSuccess(Bitmap bitmap, boolean fromCache);
        void onError();
    }

    /**
     * A recycled bitmap can no longer be drawn, so it counts as invalid just as null does.
     */
    public static boolean isBitmapInvalid(Bitmap bitmap)
    {
        if (bitmap == null)
        {
            return true;
        }
        else
        {
            return bitmap.isRecycled();
        }
    }

    /**
     * Returns without calling the callback at all when called off the main thread. A valid cached
     * bitmap is delivered synchronously with fromCache true. On a cache miss, an empty or null url
     * reports onError. Otherwise the image is fetched through VolleyLoader under the same key,
     * decoded with config, and reported asynchronously.
     */
    public static void loadBitmap(final String url, final BitmapCallback callback, Bitmap.Config config)
    {
        if (Looper.myLooper() != Looper.getMainLooper())
        {
            return;
        }

        // The cache key comes from the url before any emptiness check, so lookup and fetch share
        // one key.
        String key = PluginRely.getDownloadFullIconPathHashCode(url);
        Bitmap cache = VolleyLoader.getInstance().getCachedBitmap(key);
        if (!isBitmapInvalid(cache))
        {
            if (callback != null)
            {
                callback.onSuccess(cache, true);
            }
        }
        else {
            if (STR.isEmptyNull(url))
            {
                if (callback != null)
                {
                    callback.onError();
                }
            }
            else
            {
                VolleyLoader.getInstance().get(url,
                        key,
                        new ImageListener() {
                            @Override
                            public void onErrorResponse(ErrorVolley arg0) {
                                if (callback != null) {
                                    callback.onError();
                                }
                            }

                            @Override
                            public void onResponse(ImageContainer arg0, boolean arg1)
                            {
                                if (callback != null)
                                {
                                    // The container's bitmap is passed on without the validity
                                    // check applied to cached bitmaps.
                                    callback.onSuccess(arg0.getBitmap(), false);
                                }
                            }
                        }, config);
            }
        }
    }

    private static final float DIM_ALPHA = 0.4f;

    /**
     * Scales red, green and blue by 0.6 and keeps alpha, which darkens rather than desaturates.
     * For example, a pixel of (200, 100, 50) becomes (120, 60, 30).
     */
    private static ColorMatrixColorFilter grayFilter()
    {
        ColorMatrix matrix = new ColorMatrix();
        matrix.set(new float[] {
                0.6f, 0, 0, 0, 0,
                0, 0.6f, 0, 0, 0,
                0, 0, 0.6f, 0, 0,
                0, 0, 0, 1, 0});
        return new ColorMatrixColorFilter(matrix);
    }

    /**
     * Draws an anti-aliased rounded rectangle into a new ARGB_8888 bitmap of the same size. It
     * then draws the source with SRC_IN, so only source pixels inside that shape survive and the
     * corners stay transparent. The source bitmap is left unchanged.
     */
    public static Bitmap toRoundedBitmap(Bitmap bitmap, float radius)
    {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, w, h);
        final RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, radius, radius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Sets or clears the dimming filter on the current drawable and assigns the drawable again so
     * the view redraws. A view without a drawable is left as it is. A new filter object is built
     * on each dimming call.
     */
    public static void applyGrayEffect(ImageView imageView, boolean isGray)
    {
        Drawable drawable = imageView.getDrawable();
        if (drawable != null)
        {
            drawable.setColorFilter(isGray ? grayFilter() : null);
            imageView.setImageDrawable(drawable);
        }
    }
}
