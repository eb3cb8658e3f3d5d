/*
 * Receives the HTTP events for one page of detail requests, holding the manager, that page's books
 * and its index. Events -1 and 0 post an error task to the UI thread; event 5 with a String body
 * is parsed by parseBookList on the calling thread and the result is posted in a success task.
 * Other events, and event 5 without a String, are ignored.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.plugin.PluginRely;

import java.util.List;

/**
 * 价格订阅
 */
class PriceRequestListener implements PluginRely.IPluginHttpListener
{
    final List books;
    final int pageIndex;
    final PriceRemindManager manager;

    PriceRequestListener(PriceRemindManager manager, List books, int pageIndex)
    {
        this.manager = manager;
        this.books = books;
        this.pageIndex = pageIndex;
    }

    @Override
    public <T> void onHttpEvent(int eventId, Object msg, Object... obj)
    {
        if (eventId == -1 || eventId == 0)
        {
            PluginRely.runOnUiThread(new PriceRequestErrorTask(this));
        } else if (eventId == 5)
        {
            if (msg != null && (msg instanceof String))
            {
                final PriceRemindList list = manager.parseBookList((String) msg);
                PluginRely.runOnUiThread(new PriceRequestSuccessTask(this, list));
            }
        }
    }
}
