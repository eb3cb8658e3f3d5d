/*
 * Supplies bookshelf recommendation data to a ShelfRecommendListener, falling back from in-memory
 * data to the shared-preferences cache, then the server, then a hard-coded list. fetch drives the
 * flow: on first use it parses the cache and signals onLoading, returns fresh data at once via
 * useCachedIfFresh, and otherwise starts an HTTP request. The request callback parses and caches
 * the response body, then notifyResult posts to the UI thread, fills in built-in books if the data
 * is still incomplete, and delivers it. The loading flag, set before the request and cleared in
 * notifyResult, keeps a second fetch from starting a parallel request.
 */
package com.torbedor.iReader.bookshelf.ui2;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.dj.cihuai.callback.ShelfRecommendListener;
import com.dj.cihuai.model.RecommendBook;
import com.dj.cihuai.model.RecommendData;
import com.dj.cihuai.model.RecommendHeader;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 推荐书籍数据获取器
 * 实现数据获取回退机制：
 *     1、获取时，若当前无数据，先读取本地SP中缓存的数据，并通知回调显示加载中状态；
 *     2、数据在有效期内，直接通知回调；
 *     3、否则从服务端获取，获取成功则覆盖SP数据，通知回调；
 *     4、获取失败则回退到使用本地缓存，通知回调；
 *     5、如果本地缓存也没有数据，则回退到使用内置数据，通知回调；
 *  本类提供重置方法，清空缓存后重新获取数据
 */
public class ShelfRecommendFetcher {
    /**
     * May be null; every notification checks it before calling, so the fetcher still loads and
     * caches data without a listener.
     */
    private ShelfRecommendListener listener;
    /**
     * Null until the first successful parse; replaced by each server parse or by loadBuiltInData.
     */
    private RecommendData recommendData; //推荐数据
    private boolean loading;           //是否为加载中状态，用于处理加载过程中重复触发

    public ShelfRecommendFetcher(ShelfRecommendListener listener) {
        this.listener = listener;
        this.loading = false;
    }

    //通知回调结果
    private void notifyResult() {
        // Cleared before posting, so a fetch called from inside onDataLoaded is not rejected as a
        // duplicate.
        loading = false;
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the same completeness test as useCachedIfFresh, so the listener never gets
                // null, header-less or empty data.
                if (recommendData == null || recommendData.header == null || Util.isEmpty(recommendData.books)) {
                    loadBuiltInData();
                }
                if (listener != null) {
                    listener.onDataLoaded(recommendData);
                }
            }
        });
    }

    private void parseData(String data) {
        try {
            recommendData = JSON.parseObject(data, RecommendData.class);
        } catch (Exception e) {
            // 解析失败时保留原数据
        }
    }

    //使用内置数据
    private void loadBuiltInData() {
        recommendData = new RecommendData();
        recommendData.header = new RecommendHeader();
        RecommendHeader header = recommendData.header;
        // With expireTime 0 the freshness check compares the clock against 0, so built-in data is
        // not treated as fresh and the next fetch asks the server again.
        header.expireTime = 0L;
        header.title = APP.getString(R.string.shelf_recommend_books_title);

        recommendData.books = new ArrayList<RecommendBook>();

        RecommendBook book1 = new RecommendBook();
        book1.bookId = 12805609;
        book1.bookName = "龙王出狱";
        book1.description = "都市 | 齐天为女友顶罪三年，出狱当天却被抛弃，一朝龙王觉醒，天下震动！";
        recommendData.books.add(book1);

        RecommendBook book2 = new RecommendBook();
        book2.bookId = 12273505;
        book2.bookName = "九龙归一诀";
        book2.description = "玄幻 | 获混沌宝物，修九龙归一。斩日月星河，诛万古妖魔。陆沉一出风云动，诸天万界鬼神惊。醉卧鸾凤美人笑，三千大道渡众生。";
        recommendData.books.add(book2);

        RecommendBook book3 = new RecommendBook();
        book3.bookId = 12269846;
        book3.bookName = "一念成婚：腹黑总裁超疼人";
        book3.description = "现代言情 | 12年前，苏家三小姐被大火毁容，父母嫌她命毒，将她赶出家门。12年后，她又成为家族联姻的牺牲品，嫁给出名的浪荡公子。";
        recommendData.books.add(book3);

        RecommendBook book4 = new RecommendBook();
        book4.bookId = 12078044;
        book4.bookName = "弃女轻狂：毒妃狠嚣张";
        book4.description = "古代言情 | 21世纪全能特工一朝穿越，却险遭亲娘毒手，被骂不能修炼的废物？乞丐都不如的家伙？白凰一声冷笑，得异宝，五系天赋全开，战神想收她做弟子都得靠边站。";
        recommendData.books.add(book4);

        RecommendBook book5 = new RecommendBook();
        book5.bookId = 12777695;
        book5.bookName = "都市逍遥医仙";
        book5.description = "都市 | 英雄救美却惨遭富二代报复，被迫远走他乡避难。五年后归来，发现家里被富二代报复，倾家荡产，父亲生活不能自理。林凡怒了……";
        recommendData.books.add(book5);

        if (PluginRely.isDebuggable()) {
            LOG.D("shelf_fetcher", "从包内置中读取数据：" + recommendData.toString());
        }
    }

    /**
     * 检查数据有效期，如果当前有效则通知回调，否则返回false
     * @return true: 当前数据有效，已通知回调
     */
    private boolean useCachedIfFresh() {
        if (recommendData != null && recommendData.header != null && !Util.isEmpty(recommendData.books)) {
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_fetcher", "服务端数据有效期：" + DATE.getDateYMDHM(recommendData.header.expireTime * 1000)
                        + "---本机当前时间是：" + DATE.getDateYMDHM(PluginRely.getServerTimeOrPhoneTime()));
            }
            // expireTime is multiplied by 1000 before comparison, e.g. an expireTime of 5000 is
            // fresh only while the clock reads below 5,000,000.
            if (PluginRely.getServerTimeOrPhoneTime() < recommendData.header.expireTime * 1000) {
                // Unlike notifyResult, this calls the listener directly on the calling thread.
                if (listener != null) {
                    listener.onDataLoaded(recommendData);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 重置，清空SP、重新获取数据
     */
    public void reset() {
        // Clearing the stored string stops the fetch below from restoring the old data from the
        // cache. If a request is already in flight, fetch returns at once and that request's
        // notifyResult delivers the result.
        SPHelperTemp.getInstance().setString("sp_key_shelf_recommend_data", "");
        this.recommendData = null;
        fetch();
    }

    //尝试获取数据
    public void fetch() {
        // A request is in flight; its own notifyResult will deliver the result.
        if (loading) {
            return;
        }

        // Only the first fetch, or one after reset, reads the cache and signals onLoading; later
        // fetches reuse the in-memory data.
        if (recommendData == null) {
            String cachedData = SPHelperTemp.getInstance().getString("sp_key_shelf_recommend_data", "");
            if (PluginRely.isDebuggable()) {
                LOG.D("shelf_fetcher", "从本地缓存中读取数据：" + cachedData);
            }
            parseData(cachedData);
            if (listener != null) {
                listener.onLoading();
            }
        }

        // 如果当前缓存数据有效，则直接通知结果返回
        if (useCachedIfFresh()) {
            return;
        }

        // 缓存无效或无缓存，需要从服务端获取
        loading = true;

        String apppendUrlParam = PluginRely.appendURLParam(URL.URL_SHELF_RECOMMEND_BOOK_LIST);
        PluginRely.IPluginHttpListener mHttpListener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int event, Object obj, Object... objects) {
                switch (event) {
                    case 0: // 请求出错
                        if (PluginRely.isDebuggable()) {
                            LOG.D("shelf_fetcher", "HTTP_EVENT_ON_ERROR");
                        }

                        notifyResult();
                        break;
                    case 5: // 请求完成，返回字符串
                        // A null body or a code other than 0 leaves recommendData as it was, and
                        // notifyResult still reports it, with built-in data filling any gap.
                        if (obj != null) {
                            try {
                                String text = (String) obj;
                                if (PluginRely.isDebuggable()) {
                                    LOG.D("shelf_fetcher", "HTTP_EVENT_ON_FINISH_STRING: \n" + text);
                                }
                                JSONObject jsonObject = new JSONObject(text);
                                int code = jsonObject.optInt("code");
                                if (code == 0) { // 返回正确
                                    JSONObject body = jsonObject.optJSONObject("body");
                                    // If the response has no body object, this throws; the catch
                                    // keeps the existing data and the cache is not overwritten.
                                    String data = body.toString();
                                    parseData(data);
                                    //成功获取到数据，缓存
                                    SPHelperTemp.getInstance().setString("sp_key_shelf_recommend_data", data);
                                }
                            } catch (Exception e) {
                                // 解析失败时回退到已有数据
                            }
                        }

                        notifyResult();
                        break;
                    // Other events are ignored, so loading stays set until event 0 or 5 arrives.
                    default:
                        break;
                }
            }
        };
        // Returns before the response arrives; results come back only through mHttpListener.
        PluginRely.getUrlString(false, apppendUrlParam, mHttpListener, null);
    }
}
