/*
 * On the UI thread, merges the parsed page into the manager's price-drop results through
 * updateRemindBooks, then asks for the next page when the index is zero or more, else hides the
 * progress dialog. A null list is skipped by updateRemindBooks, so the chain still advances.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.bookshelf.item.PriceRemindList;
import com.torbedor.iReader.plugin.PluginRely;

/**
 * 价格订阅
 */
class PriceRequestSuccessTask implements Runnable
{
    final PriceRequestListener listener;
    final PriceRemindList list;

    PriceRequestSuccessTask(PriceRequestListener listener, PriceRemindList list)
    {
        this.listener = listener;
        this.list = list;
    }

    @Override
    public void run()
    {
        listener.manager.updateRemindBooks(listener.books, list);
        if (listener.pageIndex >= 0)
        {
            listener.manager.loadRemindPage(listener.pageIndex + 1);
        } else
        {
            PluginRely.hideProgressDialog();
        }
    }
}
