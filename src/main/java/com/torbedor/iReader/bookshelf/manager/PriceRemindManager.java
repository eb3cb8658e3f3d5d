/*
 * Tracks books added to the shelf and finds those whose price has fallen, driving the remind tags
 * and a paged detail lookup. Shelf records (id, price and time at adding) live in a
 * CopyOnWriteArrayList, which initCache loads from an encrypted file in the background; the last
 * shown tag set is kept in SPHelper. matchShelfPrices compares server prices with shelf prices and
 * fills remindBooks and tagBooks; refreshRemindBooks then prunes both against BookshelfManager's
 * items and sets the sign tip flag. paginateRemindBooks splits remindBooks into pages and requests
 * details one page at a time; PriceRequestListener and its tasks merge each response through
 * updateRemindBooks and call loadRemindPage with the next index until the pages run out, when
 * callback reports the outcome.
 */
package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import com.alibaba.fastjson.JSON;
import com.dj.cihuai.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.BaseAccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.AddShelfBookInfo;
import com.torbedor.iReader.bookshelf.item.PriceRemindBook;
import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.bookshelf.item.ShelfBook;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.threadpool.BackgroundTaskExecutor;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 价格订阅
 */
public class PriceRemindManager
{
    /**
     * Stores priceRemindInterval in SPHelper; a value above zero means the price check is on.
     */
    private static final String SWITCH_KEY = "key_switch_price_remind";

    /**
     * Stores the sign tip flag; isSignTipShown reads it with a default of true.
     */
    private static final String SIGN_TIP_SHOW_KEY = "key_price_remind_sign_tip_show";

    /**
     * Stores lastRemindBooks as JSON so hasRemindChanged can compare against the last shown tag
     * set after a restart.
     */
    private static final String LAST_BOOKS_KEY = "key_last_price_remind_books";

    public static final String NO_ID = "-1";

    /**
     * Books recorded as added to the shelf, with their price and time at adding, persisted as JSON
     * to cachePath. CopyOnWriteArrayList lets the background save and removal threads iterate
     * while the UI thread reads.
     */
    private CopyOnWriteArrayList<AddShelfBookInfo> shelfBooks;

    /**
     * Detail results gathered across the pages of one paginateRemindBooks run; updateRemindBooks
     * fills it and loadRemindPage checks it to choose success or error.
     */
    private List<PriceRemindBook> priceDropBooks;

    /**
     * A shelf book counts as dropped only when its fall is larger than this share of its recorded
     * price.
     */
    private final float minDropRatio = 0.2f;

    /**
     * Books per request page; with MAX_PAGES this caps one run at 60 books.
     */
    private final int PAGE_SIZE = 12;

    private final int MAX_PAGES = 5;

    /**
     * Page index to a subList view of shelfBooks, built by paginateShelf.
     */
    private ConcurrentHashMap<Integer, List<AddShelfBookInfo>> pagedShelfBooks;

    /**
     * Page index to a subList view of remindBooks, built by paginateRemindBooks and walked by
     * loadRemindPage.
     */
    private ConcurrentHashMap<Integer, List<PriceRemindBook>> pagedRemindBooks;

    /**
     * The owner whose record is loaded; setCacheOwner reloads only when this changes.
     */
    private String cacheOwner;

    private String cacheFileName = "remindbookcache";

    private String cachePath;

    private PriceRemindCallback callback;

    private PriceRemindListener singleListener;

    private List<PriceRemindListener> listeners;

    /**
     * Check interval in seconds, refreshed from SWITCH_KEY by isSwitchOn; shouldRequestNow
     * compares elapsed seconds against it.
     */
    private long priceRemindInterval = -1;

    /**
     * Epoch seconds of the last check that shouldRequestNow allowed; zero until the first one.
     */
    private long lastCheckTime = 0;

    /**
     * Fee page address parsed from Data.Charging.OrderUrl and opened by openOrderPage.
     */
    private String orderUrl;

    /**
     * The msg of the last matched remind list, passed to listeners with the results.
     */
    private String lastMessage;

    private boolean signTipShown = false;

    /**
     * Books whose drop should show a tag on the shelf; remindBooks holds every drop above the
     * ratio, tagged or not, and lastRemindBooks the tag set last stored for the sign tip.
     */
    private List<PriceRemindBook> tagBooks;
    private List<PriceRemindBook> remindBooks;
    private List<PriceRemindBook> lastRemindBooks;

    /**
     * Lazy holder: the JVM creates the single instance on the first getInstance call, and class
     * initialisation makes that creation thread safe.
     */
    private static class InstanceHolder
    {
        private static PriceRemindManager instance = new PriceRemindManager();
    }

    public static PriceRemindManager getInstance()
    {
        return InstanceHolder.instance;
    }

    private PriceRemindManager()
    {
    }

    public void onIdle()
    {
    }

    public void validateBookIds(List<String> ids)
    {
        if (ids == null || ids.size() <= 0)
        {
            return;
        }
    }

    /**
     * Reads the stored interval on every call, so a value set by setPriceRemindInterval takes
     * effect at once.
     */
    public boolean isSwitchOn()
    {
        priceRemindInterval = SPHelper.getInstance().getLong(SWITCH_KEY, 0);
        return priceRemindInterval > 0;
    }

    public void loadRemindState()
    {
        if (!isSignTipShown())
        {
            onIdle();
        }
    }

    /**
     * Wraps one id for removeBooks; an empty id is ignored.
     */
    public void removeBook(String t)
    {
        if (TextUtils.isEmpty(t))
        {
            return;
        }
        List<String> tt = new ArrayList<>();
        tt.add(t);
        removeBooks(tt);
    }

    /**
     * Removes the given ids from the shelf record off the UI thread and persists it, then on the
     * UI thread drops them from the tag, remind and last-tag lists, re-syncs with the shelf and
     * sends tagBooks to listeners with an empty message. Ids are matched against the decimal text
     * of bookId, so "12" matches bookId 12. Nothing happens while the shelf record is empty or not
     * yet loaded.
     */
    public void removeBooks(final List<String> bookIds)
    {
        if (bookIds == null || bookIds.size() == 0 || shelfBooks == null || shelfBooks.size() == 0)
        {
            return;
        }
        BackgroundTaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // Walking backwards keeps the lower indexes valid after remove(i).
                    for (int i = shelfBooks.size() - 1; i >= 0; i--)
                    {
                        AddShelfBookInfo curTitle = shelfBooks.get(i);
                        int len = bookIds.size();
                        for (int j = 0; j < len; j++)
                        {

                            if (!TextUtils.isEmpty(bookIds.get(j)) && TextUtils.equals(String.valueOf(curTitle.bookId), bookIds.get(j)))
                            {
                                shelfBooks.remove(i);
                            }

                        }

                    }
                    // Saved synchronously, since this already runs on a background thread.
                    saveShelfCache();
                    // The remind lists are plain ArrayLists, so they are changed on the UI thread
                    // together with the refresh and the listener calls.
                    PluginRely.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (tagBooks != null && tagBooks.size() > 0)
                            {
                                for (int i = tagBooks.size() - 1; i >= 0; i--)
                                {
                                    if (bookIds.contains("" + tagBooks.get(i).bookId))
                                    {
                                        tagBooks.remove(i);
                                    }
                                }
                            }
                            if (remindBooks != null && remindBooks.size() > 0)
                            {
                                for (int i = remindBooks.size() - 1; i >= 0; i--)
                                {
                                    if (bookIds.contains("" + remindBooks.get(i).bookId))
                                    {
                                        remindBooks.remove(i);
                                    }
                                }
                            }
                            if (lastRemindBooks != null && lastRemindBooks.size() > 0)
                            {
                                for (int i = lastRemindBooks.size() - 1; i >= 0; i--)
                                {
                                    if (bookIds.contains("" + lastRemindBooks.get(i).bookId))
                                    {
                                        lastRemindBooks.remove(i);
                                    }
                                }
                            }
                            refreshRemindBooks();
                            loadRemindState();
                            notifyListeners(true, tagBooks, "");

                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }

    public void checkBookIds(List<String> ids)
    {
        if (ids == null || ids.size() <= 0)
        {
            return;
        }
    }

    /**
     * Fetches read data for lastChapterDk with the user name and shows a progress dialog until an
     * event arrives. Code 0 passes the body to invokeJavascriptActionDoCommend, code 50000 opens
     * login while the activity is alive, and any other code shows the server msg or a default load
     * error text.
     */
    public void requestBookInfo(final Activity activity, String dk, String lastChapterDk)
    {
        StringBuilder builder = new StringBuilder(URL.URL_READ_BOOK).append("?dk=").append(lastChapterDk).append("&usr=").append(PluginRely.getUserName());

        PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener()
        {
            @Override
            public <T> void onHttpEvent(int eventId, Object msg, Object... obj)
            {
                // Events -1 and 0 are request failures; 5 carries the response text.
                if (eventId == -1 || eventId == 0)
                {
                    PluginRely.hideProgressDialog();
                    PluginRely.showToast(activity.getString(R.string.chapter_page_load_error));
                } else if (eventId == 5)
                {
                    PluginRely.hideProgressDialog();
                    // Stops once the activity is finishing, so no toast or login appears over a
                    // closed screen.
                    if (activity == null || activity.isFinishing())
                    {
                        return;
                    }
                    if (msg != null && (msg instanceof String))
                    {
                        try
                        {
                            // A body that is not JSON lands in the catch and shows the generic
                            // error.
                            JSONObject jsonObj = new JSONObject(msg.toString());
                            int code = jsonObj.optInt("code");
                            String message = jsonObj.optString("msg");
                            if (code == 0)
                            {
                                PluginRely.invokeJavascriptActionDoCommend(jsonObj.optString("body"));
                            } else if (code == 50000)
                            {
                                PluginRely.runOnUiThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        if (activity != null && !activity.isFinishing())
                                        {
                                            PluginRely.login(activity);
                                        }
                                    }
                                });

                            } else
                            {
                                PluginRely.showToast(TextUtils.isEmpty(message) ? activity.getString(R.string.chapter_page_load_error) : message);
                            }
                        } catch (JSONException e)
                        {
                            PluginRely.showToast(activity.getString(R.string.chapter_page_load_error));
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        PluginRely.showProgressDialog("加载中...");
        PluginRely.getUrlString(false, PluginRely.appendURLParam(builder.toString()), listener, null);
    }

    public void onShelfPageLoaded(List<AddShelfBookInfo> books, int page)
    {
        if (books == null || books.size() <= 0)
        {
            return;
        }
    }

    /**
     * Steps through shelf pages by index: no pages gives listeners an error, and a missing index
     * means the last page is done, so the remind lists are re-synced with the shelf, the record is
     * saved in the background and listeners get remindBooks with lastMessage.
     */
    private void loadShelfPage(int page)
    {
        if (pagedShelfBooks == null || pagedShelfBooks.size() == 0)
        {
            notifyListeners(false, null, null);
            return;
        }
        List<AddShelfBookInfo> newPage = pagedShelfBooks.get(page);
        if (null == newPage)
        {
            refreshRemindBooks();
            loadRemindState();
            saveShelfCacheAsync();
            notifyListeners(true, getRemindBooks(), lastMessage);
        } else
        {
            onShelfPageLoaded(newPage, page);
        }

    }

    /**
     * Called with the next index after each detail response. An empty map reports an error; a
     * missing index ends the run, hiding the dialog and calling onSuccess when any detail was
     * collected, else onError with an empty message. With three pages the chain requests 0, 1 and
     * 2 and ends at 3.
     */
    final void loadRemindPage(int page)
    {
        if (pagedRemindBooks == null || pagedRemindBooks.size() == 0)
        {
            notifyListeners(false, null, null);
            PluginRely.hideProgressDialog();
            return;
        }
        List<PriceRemindBook> newPage = pagedRemindBooks.get(page);
        if (null == newPage)
        {
            PluginRely.hideProgressDialog();
            if (priceDropBooks != null && priceDropBooks.size() > 0)
            {
                if (callback != null)
                {
                    callback.onSuccess();
                }
            } else
            {
                if (callback != null)
                {
                    callback.onError("");
                }
            }
        } else
        {
            requestBookDetails(newPage, page);
        }

    }

    /**
     * Does nothing without orderUrl. Starts ActivityFee from the current activity with request
     * code 4096, so that activity's onActivityResult gets the result, and slides it in from the
     * bottom.
     */
    private void openOrderPage()
    {
        if (TextUtils.isEmpty(orderUrl))
        {
            return;
        }
        Intent intent = new Intent(APP.getCurrActivity(), ActivityFee.class);
        intent.putExtra("start_from", 1);
        intent.putExtra("feeUrl", orderUrl);
        APP.getCurrActivity().startActivityForResult(intent, 4096);
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.slide_in_bottom_500, 0);
    }

    /**
     * Compares shelf prices with a server list. A book qualifies when the ids match, it is not an
     * asset, feeUnit is 10 and its fall exceeds minDropRatio of the shelf price. Example: shelf
     * price 10 and server price 7.5 give (10 - 7.5) / 10 = 0.25 > 0.2, so remindPrice is 2.5 and
     * the book joins remindBooks; a server price of 8 gives exactly 0.2 and is skipped. Results
     * are appended, so paginateShelf clears the lists first.
     */
    private void matchShelfPrices(List<AddShelfBookInfo> shelfBooks, PriceRemindList remindList)
    {
        if (shelfBooks == null || remindList == null || remindList.bookLists == null)
        {
            return;
        }
        lastMessage = remindList.msg;
        if (tagBooks == null)
        {
            tagBooks = new ArrayList<>();
        }
        if (remindBooks == null)
        {
            remindBooks = new ArrayList<>();
        }
        int sSize = shelfBooks.size();
        for (int i = 0; i < sSize; i++)
        {
            AddShelfBookInfo sb = shelfBooks.get(i);
            // Skipping non-positive prices keeps the ratio from dividing by zero or flipping sign.
            if (sb.price <= 0)
            {
                continue;
            }
            int size = remindList.bookLists.size();
            for (int j = 0; j < size; j++)
            {
                PriceRemindBook book = remindList.bookLists.get(j);
                if (sb.bookId == book.bookId && !book.isAsset && book.feeUnit == 10)
                {
                    if ((sb.price - book.price) / sb.price <= minDropRatio)
                    {
                        continue;
                    }
                    book.remindPrice = sb.price - book.price;
                    book.add2ShelfTime = sb.time;
                    remindBooks.add(book);//不考虑价格变化
                    // A book whose tag was cleared is tagged again only below the price kept in
                    // curPrice; with curPrice 7.5 a new price of 7 retags it, 7.5 does not.
                    if (!sb.isCanShowRemindTag)
                    {
                        //已经出过提醒的情况下,再判断返回的书籍最低价格是否比记录的最低价格还低,是的话就显示
                        sb.isCanShowRemindTag = book.price < sb.curPrice;
                        if (!sb.isCanShowRemindTag)
                        {
                            continue;
                        }
                    }
                    tagBooks.add(book);
                    // Sets the price that the next retag has to undercut.
                    sb.curPrice = book.price;
                }
            }
        }

    }

    /**
     * Returns null for empty text, invalid JSON or no body object, and a list with null bookLists
     * when the array is missing or empty. Entries that are not objects are skipped; missing fields
     * take the org.json defaults of 0, false, "" and NaN for price.
     */
    final PriceRemindList parseBookList(String json)
    {
        PriceRemindList list = null;
        if (!TextUtils.isEmpty(json))
        {
            try
            {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject body = jsonObject.optJSONObject("body");
                if (body == null)
                {
                    return list;
                }
                list = new PriceRemindList();
                list.msg = body.optString("msg");
                JSONArray bookLists = body.optJSONArray("bookLists");
                if (bookLists != null && bookLists.length() > 0)
                {
                    list.bookLists = new ArrayList<>();
                    int len = bookLists.length();
                    for (int i = 0; i < len; i++)
                    {
                        JSONObject jo = bookLists.optJSONObject(i);
                        if (jo == null)
                        {
                            continue;
                        }
                        PriceRemindBook book = new PriceRemindBook();
                        book.bookId = jo.optInt("bookId");
                        book.bookName = jo.optString("bookName");
                        book.bookType = jo.optInt("bookType");
                        book.pic = jo.optString("pic");
                        book.isAsset = jo.optBoolean("isAsset");
                        book.feeUnit = jo.optInt("feeUnit");
                        book.author = jo.optString("author");
                        book.buyStr = jo.optString("buyStr");
                        book.readStr = jo.optString("readStr");
                        book.price = (float) jo.optDouble("price");
                        book.url = jo.optString("url");
                        list.bookLists.add(book);
                    }
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        return list;
    }

    /**
     * A missing Data or Charging object, or invalid JSON, leaves orderUrl as it was; a missing
     * OrderUrl sets it to an empty string.
     */
    private void parseOrderUrl(String json)
    {
        if (TextUtils.isEmpty(json))
        {
            return;
        }
        try
        {
            JSONObject d = new JSONObject(json);
            JSONObject data = d.optJSONObject("Data");
            if (data == null)
            {
                return;
            }
            JSONObject charging = data.optJSONObject("Charging");
            if (charging == null)
            {
                return;
            }
            orderUrl = charging.optString("OrderUrl");
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Merges one page of requested books with their fresh details into priceDropBooks. The shelf
     * price is rebuilt as price + remindPrice and the new drop is measured from it: price 7.5 with
     * remindPrice 2.5 gives 10, so a new price of 9 gives remindPrice 1, while 10 or more gives
     * -1. Each matched detail is added, including those set to -1.
     */
    final void updateRemindBooks(List<PriceRemindBook> tagBooks, PriceRemindList remindList)
    {
        if (tagBooks == null || remindList == null || remindList.bookLists == null)
        {
            return;
        }
        if (priceDropBooks == null)
        {
            priceDropBooks = new ArrayList<>();
        }
        int oriLen = tagBooks.size();
        for (int i = 0; i < oriLen; i++)
        {
            PriceRemindBook ob = tagBooks.get(i);
            int len = remindList.bookLists.size();
            for (int j = 0; j < len; j++)
            {
                PriceRemindBook nb = remindList.bookLists.get(j);
                if (ob.bookId == nb.bookId)
                {
                    nb.add2ShelfTime = ob.add2ShelfTime;
                    if (nb.price >= ob.price + ob.remindPrice)
                    {
                        //价格还有所上升，不显示了
                        nb.remindPrice = -1;
                    } else
                    {
                        nb.remindPrice = ob.price + ob.remindPrice - nb.price;
                    }

                    priceDropBooks.add(nb);
                }
            }
        }
    }

    /**
     * Calls onRemindLoaded with result and message on success, or onError otherwise, on each
     * non-null listener; nothing happens before addListener.
     */
    private void notifyListeners(boolean success, List<PriceRemindBook> result, String message)
    {
        if (listeners == null || listeners.size() <= 0)
        {
            return;
        }
        for (PriceRemindListener l : listeners)
        {
            if (l != null)
            {
                if (success)
                {
                    l.onRemindLoaded(result, message);
                } else
                {
                    l.onError();
                }
            }
        }
    }

    /**
     * Requests details for one page of books. Only ids above zero go into the comma-joined bookIds
     * query parameter, while the form body carries the user name and the signature hash from
     * addSignatureHash. The listener keeps the page list and index so its tasks can merge results
     * and ask for the next page. An empty page only hides the progress dialog, ending the chain
     * without a callback.
     */
    private void requestBookDetails(final List<PriceRemindBook> tagBooks, final int page)
    {
        if (tagBooks == null || tagBooks.size() <= 0)
        {
            PluginRely.hideProgressDialog();
            return;
        }
        final Map params = new ArrayMap();
        params.put("usr",Account.getInstance().getUserName());
        BaseAccountHandler.addSignatureHash(params);
        SimpleArrayMap<String, String> postParams = new ArrayMap<>();
        StringBuilder builder = new StringBuilder();
        int size = tagBooks.size();
        for (int i = 0; i < size; i++)
        {
            if (tagBooks.get(i) != null && tagBooks.get(i).bookId > 0)
            {
                builder.append(tagBooks.get(i).bookId);
                if (i != size - 1)
                {
                    builder.append(",");
                }

            }
        }
        postParams.put("bookIds", builder.toString());
        PriceRequestListener listener = new PriceRequestListener(this, tagBooks, page);
        try{
            // Encoding the form parameters can throw; in that case no request is sent.
            PluginRely.postUrlString(false, PluginRely.appendURLParam(BOOK_DETAIL_URL + "bookIds=" + builder.toString()), listener, null, Util.getUrledParamStr(params, ""));
        }catch (UnsupportedEncodingException e){
            e.printStackTrace();
        }
    }

    public static final String DETAIL_URL = PluginRely.URL_BASE_PHP + "/zyapi/bookstore/getBookDetail?";

    public static final String BOOK_DETAIL_URL = PluginRely.URL_BASE_PHP + "/zybk/api/book/detail?";

    /**
     * Maximum age in milliseconds of a shelf record, measured from its time field by
     * removeExpiredBooks.
     */
    public static final long CACHE_EXPIRE_MILLIS = 889032704L;

    /**
     * Compares the given id text with the decimal text of each record's bookId.
     */
    private boolean isOnShelf(String bookId)
    {
        if (shelfBooks == null || shelfBooks.size() == 0)
        {
            return false;
        }
        for (int i = 0; i < shelfBooks.size(); i++)
        {
            if (TextUtils.equals(bookId, shelfBooks.get(i).bookId + ""))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * 是否订阅的数据有变化了
     */
    private boolean hasRemindChanged()
    {
        // True when there are tags and the stored set is absent, has another size, or differs in
        // its sequence of ids or prices once both lists are sorted. Both lists are sorted in place
        // by PriceRemindBook's own ordering. Example: ids 3,5 with prices 7.5,8 against a stored
        // 3,5 with 7.5,9 differ in prices and give true; an empty tagBooks always gives false.
        if (tagBooks == null || tagBooks.size() == 0)
        {
            return false;
        }
        if (lastRemindBooks == null || lastRemindBooks.size() == 0)
        {
            return true;
        }
        //数量都不一样
        if (tagBooks.size() != lastRemindBooks.size())
        {
            return true;
        }

        StringBuilder curbookIds = new StringBuilder();
        StringBuilder curPrices = new StringBuilder();
        StringBuilder lastbookIds = new StringBuilder();
        StringBuilder lastPrices = new StringBuilder();

        Collections.sort(tagBooks);
        int len = tagBooks.size();
        for (int i = 0; i < len; i++)
        {
            PriceRemindBook curBook = tagBooks.get(i);
            curbookIds.append(curBook.bookId);
            curbookIds.append("-");
            curPrices.append(curBook.price);
            curPrices.append("-");
        }
        Collections.sort(lastRemindBooks);
        int lastLen = lastRemindBooks.size();
        for (int i = 0; i < lastLen; i++)
        {
            PriceRemindBook curBook = lastRemindBooks.get(i);
            lastbookIds.append(curBook.bookId);
            lastbookIds.append("-");
            lastPrices.append(curBook.price);
            lastPrices.append("-");
        }
        return !(TextUtils.equals(curbookIds.toString(), lastbookIds.toString()) && TextUtils.equals(curPrices.toString(), lastPrices.toString()));
    }

    /**
     * 验证书籍是否已经提醒过
     */
    private boolean isRemindTagged(int bookId)
    {
        // Linear search of tagBooks by id; false when the list is empty or not created.
        if (tagBooks != null && tagBooks.size() > 0)
        {
            for (PriceRemindBook b : tagBooks)
            {
                if (bookId == b.bookId)
                {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Moves the file write off the calling thread; saveShelfCache is synchronized, so overlapping
     * saves run one at a time.
     */
    private void saveShelfCacheAsync()
    {
        BackgroundTaskExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                saveShelfCache();
            }
        });
    }

    /**
     * Writes only a non-empty set, so an empty tag set leaves the earlier stored JSON in place.
     */
    private synchronized void saveLastRemindBooks()
    {
        if (lastRemindBooks != null && lastRemindBooks.size() > 0)
        {
            String json = JSON.toJSONString(lastRemindBooks);
            if (!TextUtils.isEmpty(json))
            {
                SPHelper.getInstance().setString(LAST_BOOKS_KEY, json);
            }
        }
    }

    /**
     * A parse failure sets lastRemindBooks to null, which hasRemindChanged treats as no earlier
     * set.
     */
    private synchronized void loadLastRemindBooks()
    {
        try
        {
            String storeValue = SPHelper.getInstance().getString(LAST_BOOKS_KEY, null);
            if (storeValue != null)
            {
                lastRemindBooks = JSON.parseArray(storeValue, PriceRemindBook.class);
            }
        } catch (Exception ee)
        {
            lastRemindBooks = null;
        }

    }

    /**
     * Writes the record as JSON through FILE.writeFileDecrypt to cachePath; a null record writes
     * nothing.
     */
    private synchronized void saveShelfCache()
    {
        if (shelfBooks != null)
        {
            String json = JSON.toJSONString(shelfBooks);
            if (json != null)
            {
                FILE.writeFileDecrypt(json.getBytes(), cachePath);
            }
        }
    }

    /**
     * Loads only while no record is in memory. An empty or unreadable file leaves shelfBooks null,
     * and a parse error also deletes the file so the next load does not fail on it again.
     */
    private synchronized void loadShelfCache()
    {
        if (shelfBooks == null)
        {
            String json = FILE.readDecrypt(cachePath);
            LOG.D("readBookCache", json);
            if (json != null)
            {
                try
                {
                    List<AddShelfBookInfo> cache = JSON.parseArray(json, AddShelfBookInfo.class);
                    if (cache != null && cache.size() > 0)
                    {
                        if (shelfBooks == null)
                        {
                            shelfBooks = new CopyOnWriteArrayList<>();
                        }
                        shelfBooks.clear();
                        shelfBooks.addAll(cache);
                    }
                } catch (Exception ee)
                {
                    shelfBooks = null;
                    FILE.delete(cachePath);
                }
            }
        }
    }

    /**
     * Inserts or refreshes shelf records from a server list, stamping the current time and taking
     * the server price as both price and curPrice with the tag flag set, then saves synchronously.
     * Every record with a matching id is updated.
     */
    private void mergeShelfBooks(PriceRemindList pr)
    {
        if (pr == null || pr.bookLists == null || pr.bookLists.size() <= 0)
        {
            return;
        }

        if (shelfBooks == null)
        {
            shelfBooks = new CopyOnWriteArrayList<>();
        }
        int len = pr.bookLists.size();
        for (int i = 0; i < len; i++)
        {
            PriceRemindBook curTitle = pr.bookLists.get(i);
            int sLen = shelfBooks.size();
            boolean hasExist = false;
            for (int j = 0; j < sLen; j++)
            {
                AddShelfBookInfo title = shelfBooks.get(j);
                if (title.bookId == curTitle.bookId)
                {
                    title.update(curTitle.bookId, curTitle.price, curTitle.feeUnit, curTitle.isAsset, System.currentTimeMillis(), curTitle.price, true);
                    hasExist = true;
                }
            }
            if (!hasExist)
            {
                AddShelfBookInfo sb = new AddShelfBookInfo(curTitle.bookId, curTitle.price, curTitle.feeUnit, curTitle.isAsset, System.currentTimeMillis(), curTitle.price, true);
                shelfBooks.add(sb);
            }
        }
        saveShelfCache();
    }

    /**
     * Keeps the memory flag and the stored value in step.
     */
    public void setSignTipShown(boolean signTipShown)
    {
        this.signTipShown = signTipShown;
        SPHelper.getInstance().setBoolean(SIGN_TIP_SHOW_KEY, signTipShown);

    }

    /**
     * Reloads only when the owner changes: the in-memory record is dropped and initCache reads it
     * back in the background.
     */
    public void setCacheOwner(String owner)
    {
        if (!TextUtils.equals(cacheOwner, owner))
        {
            cacheOwner = owner;
            shelfBooks = null;
            initCache();
        }
    }


    /**
     * Re-syncs remind state with the visible shelf. Walks each shelf item, expanding folders, sets
     * each book's mIsShowRemindTag from tagBooks, then drops remindBooks entries no longer on the
     * shelf and tagBooks entries whose book is not tagged. The sign tip flag is then set when
     * already set or when the tags changed, and when set the current tags become the stored last
     * set. Does nothing when the shelf or remindBooks is empty.
     */
    public synchronized void refreshRemindBooks()
    {
        if (BookshelfManager.getInstance().getTotalCount() <= 0)
        {
            return;
        }
        if (remindBooks == null || remindBooks.size() <= 0)
        {
            return;
        }
        List<Integer> showRemind = new ArrayList<>();
        List<Integer> bookIds = new ArrayList<>();
        int count = BookshelfManager.getInstance().getTotalCount();
        for (int i = 0; i < count; i++)
        {
            BookshelfManager.HistoryItem item = BookshelfManager.getInstance().getShelfItem(i);
            if (item == null || item.shelfItem == null)
            {
                continue;
            }
            // 2 为文件夹
            if (item.shelfItem.itemType == 2)
            {
                CopyOnWriteArrayList<ShelfBook> folderBooks = BookshelfManager.getInstance().getFolderBooks(item.shelfItem.itemName);
                if (folderBooks == null || folderBooks.size() <= 0)
                {
                    continue;
                }
                int fLen = folderBooks.size();
                for (int j = 0; j < fLen; j++)
                {
                    ShelfBook book = folderBooks.get(j);
                    if (book != null)
                    {
                        bookIds.add(book.mBookId);
                        book.mIsShowRemindTag = isRemindTagged(book.mBookId);
                        if (book.mIsShowRemindTag)
                        {
                            showRemind.add(book.mBookId);
                        }
                    }
                }
            } else if (item.book != null)
            {
                item.book.mIsShowRemindTag = isRemindTagged(item.book.mBookId);
                bookIds.add(item.book.mBookId);
                if (item.book.mIsShowRemindTag)
                {
                    showRemind.add(item.book.mBookId);
                }

            }
        }
        // bookIds holds Integer values and bookId autoboxes, so contains compares by value.
        if (remindBooks != null && remindBooks.size() > 0 && bookIds.size() > 0)
        {
            for (int i = remindBooks.size() - 1; i >= 0; i--)
            {
                if (!bookIds.contains(remindBooks.get(i).bookId))
                {
                    remindBooks.remove(i);
                }
            }
        }
        // Pruning runs only when at least one shelf book is tagged; with none, tagBooks stays as
        // it is.
        if (tagBooks != null && tagBooks.size() > 0 && showRemind.size() > 0)
        {
            for (int i = tagBooks.size() - 1; i >= 0; i--)
            {
                //如果不存在这里 ，不显示
                if (!showRemind.contains(tagBooks.get(i).bookId))
                {
                    tagBooks.remove(i);
                }
            }
        }
        boolean lastShow = isSignTipShown();
        // Once true the flag stays true here; only a call to setSignTipShown(false) clears it.
        boolean show = lastShow || hasRemindChanged();
        setSignTipShown(show);
        if (show)
        {
            if (lastRemindBooks == null)
            {
                lastRemindBooks = new ArrayList<>();
            }
            lastRemindBooks.clear();
            if (tagBooks != null && tagBooks.size() > 0)
            {
                lastRemindBooks.addAll(tagBooks);
            }
            saveLastRemindBooks();
        }

    }

    /**
     * cachePath is the backup directory plus cacheFileName. Loading, expiry and last-tag reading
     * run in that order on one background task, so expiry sees the loaded record; shelfBooks stays
     * null until the load ends, and methods that need it return early meanwhile.
     */
    public void initCache()
    {
        try
        {
            cachePath = PATH.getBackupDir() + cacheFileName;
            shelfBooks = null;
            BackgroundTaskExecutor.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    loadShelfCache();
                    removeExpiredBooks();
                    loadLastRemindBooks();
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
            LOG.D("readBookCache", e.getMessage());
        }

    }

    /**
     * Drops records older than CACHE_EXPIRE_MILLIS or with a price that is not positive; a record
     * with price 0 goes whatever its age. Walks backwards so removal keeps earlier indexes valid.
     */
    private void removeExpiredBooks()
    {
        if (shelfBooks == null || shelfBooks.size() <= 0)
        {
            return;
        }
        long curMillis = System.currentTimeMillis();
        for (int i = shelfBooks.size() - 1; i >= 0; i--)
        {
            AddShelfBookInfo a = shelfBooks.get(i);
            if (curMillis - a.time > CACHE_EXPIRE_MILLIS || a.price <= 0)
            {
                shelfBooks.remove(i);
            }
        }
    }

    /**
     * Reads SPHelper each time; with nothing stored it returns true, so a fresh install counts as
     * shown.
     */
    public boolean isSignTipShown()
    {
        //参照缓存读数据
        signTipShown = SPHelper.getInstance().getBoolean(SIGN_TIP_SHOW_KEY, true);
        return signTipShown;
    }

    public void setCallback(PriceRemindCallback callback)
    {
        this.callback = callback;
    }

    public void setSingleListener(PriceRemindListener singleListener)
    {
        this.singleListener = singleListener;
    }

    /**
     * The list is created on first use, and a listener already present is not added twice.
     */
    public void addListener(PriceRemindListener listener)
    {
        if (listeners == null)
        {
            listeners = new ArrayList<>();
        }
        if (!listeners.contains(listener))
        {
            listeners.add(listener);
        }
    }

    /**
     * Ignores empty ids and ids already in the shelf record; otherwise hands a one-element list to
     * validateBookIds.
     */
    public void addBook(String bookId)
    {
        if (TextUtils.isEmpty(bookId))
        {
            return;
        }
        if (isOnShelf(bookId))
        {
            return;
        }
        List<String> ids = new ArrayList();
        ids.add(bookId);
        validateBookIds(ids);
    }

    /**
     * Sorts priceDropBooks in place and returns the live list, or null when there are no results.
     */
    public List<PriceRemindBook> getRemindResults()
    {
        if (priceDropBooks != null && priceDropBooks.size() > 0)
        {
            Collections.sort(priceDropBooks);
            return priceDropBooks;
        }
        return null;
    }

    public List<PriceRemindBook> getRemindBooks()
    {
        return remindBooks;
    }

    /**
     * Also writes the shelf record in the background.
     */
    public void clearListeners()
    {
        if (listeners != null)
        {
            listeners.clear();
            listeners = null;
        }
        saveShelfCacheAsync();

    }

    /**
     * Sends success with null results and a null message.
     */
    public void notifyRemindUpdated()
    {
        notifyListeners(true, null, null);
    }

    /**
     * Works in seconds. Example: interval 3600, last check 1000 and now 4700 give 3700 > 3600, so
     * it returns true and stores 4700; a call at 5000 then returns false. Every true result moves
     * lastCheckTime, so calling it counts as a check.
     */
    public boolean shouldRequestNow()
    {
        long curMills = System.currentTimeMillis() / 1000;
        if (curMills - lastCheckTime > priceRemindInterval)
        {
            lastCheckTime = curMills;
            return true;
        }
        return false;
    }

    /**
     * Persists the interval so isSwitchOn sees it; zero or below turns the check off.
     */
    public void setPriceRemindInterval(long interval)
    {
        this.priceRemindInterval = interval;
        SPHelper.getInstance().setLong(SWITCH_KEY, interval);
    }

    /**
     * Starts a shelf price check only when the switch is on, the interval has passed and a network
     * type is reported; shouldRequestNow runs before the network test, so the interval is consumed
     * either way.
     */
    public void paginateShelf() {
        if (isSwitchOn() && shouldRequestNow() && PluginRely.getNetTypeImmediately() != -1)
        {
            if (shelfBooks == null || shelfBooks.size() == 0)
            {
                return;
            }
            if (pagedShelfBooks == null)
            {
                pagedShelfBooks = new ConcurrentHashMap<>();
            }
            pagedShelfBooks.clear();
            lastMessage = null;
            int size = shelfBooks.size();
            // Example: 30 records give loopTimes 2, pages [0,12) and [12,24), then a tail page
            // [24,30) at index 2; 70 records give five full pages and records 60 to 69 are left
            // out.
            int loopTimes = Math.min(size / PAGE_SIZE, MAX_PAGES);
            for (int i = 0; i < loopTimes; i++) {
                pagedShelfBooks.put(i, shelfBooks.subList(i * PAGE_SIZE, ( i + 1) * PAGE_SIZE));
            }

            if (loopTimes < MAX_PAGES && size % PAGE_SIZE > 0) {
                pagedShelfBooks.put(pagedShelfBooks.size(), shelfBooks.subList(loopTimes * PAGE_SIZE, shelfBooks.size()));
            }

            // Cleared here because matchShelfPrices only appends.
            if (tagBooks != null)
            {
                tagBooks.clear();
            }
            if (remindBooks != null)
            {
                remindBooks.clear();
            }
            onShelfPageLoaded(pagedShelfBooks.get(0), 0);
        }
    }

    /**
     * Splits remindBooks into pages as paginateShelf does, clears earlier detail results, shows
     * the progress dialog and requests page 0; the response tasks then chain through
     * loadRemindPage. An empty remindBooks gives no page 0, so requestBookDetails gets null and
     * only hides the dialog.
     */
    public void paginateRemindBooks() {
        if (getRemindBooks() == null) {
            return;
        }
        if (pagedRemindBooks == null) {
            pagedRemindBooks = new ConcurrentHashMap<>();
        }
        pagedRemindBooks.clear();
        int size = getRemindBooks().size();
        int loopTimes = Math.min(size / PAGE_SIZE, MAX_PAGES);
        for (int i = 0; i < loopTimes; i++) {
            pagedRemindBooks.put(i, getRemindBooks().subList(i * PAGE_SIZE, ( i + 1) * PAGE_SIZE));
        }

        if (loopTimes < MAX_PAGES && size % PAGE_SIZE > 0) {
            pagedRemindBooks.put(pagedRemindBooks.size(), getRemindBooks().subList(loopTimes * PAGE_SIZE, getRemindBooks().size()));
        }

        if (priceDropBooks != null) {
            priceDropBooks.clear();
        }
        PluginRely.showProgressDialog("加载中...");
        requestBookDetails(pagedRemindBooks.get(0), 0);
    }

    /**
     * Removes the id from tagBooks; only when something was removed is the record's tag flag
     * cleared and saved, so matchShelfPrices retags the book only below its curPrice. Nothing
     * happens while the record is empty or unloaded.
     */
    public void clearRemindTag(int bookId) {
        boolean change = false;
        if (shelfBooks == null || shelfBooks.size() == 0) {
            return;
        }
        if (tagBooks != null && tagBooks.size() > 0) {
            for (int l = tagBooks.size() - 1; l >= 0; l--) {
                if (tagBooks.get(l).bookId == bookId) {
                    tagBooks.remove(l);
                    change = true;
                }
            }
        }

        if (change) {
            for (AddShelfBookInfo info : shelfBooks) {
                if (info.bookId == bookId) {
                    info.isCanShowRemindTag = false;
                }
            }
            saveShelfCacheAsync();
        }
    }

    /**
     * Told once per remind paging run, when loadRemindPage finds no further page.
     */
    public interface PriceRemindCallback
    {
        void onSuccess();

        void onError(String msg);
    }

    /**
     * Receives results and failures from notifyListeners.
     */
    public interface PriceRemindListener
    {
        void onRemindLoaded(List<PriceRemindBook> tagBooks, String message);

        void onError();
    }
}
