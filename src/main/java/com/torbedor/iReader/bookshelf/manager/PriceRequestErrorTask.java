/*
 * Runs on the UI thread after a failed detail request; with a page index of zero or more it moves
 * on to the next page so one failure does not stop the chain, otherwise it just hides the progress
 * dialog.
 */
package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.plugin.PluginRely;

/**
 * 价格订阅
 */
class PriceRequestErrorTask implements Runnable
{
    final PriceRequestListener listener;

    PriceRequestErrorTask(PriceRequestListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        if (listener.pageIndex >= 0)
        {
            listener.manager.loadRemindPage(listener.pageIndex + 1);
        } else
        {
            PluginRely.hideProgressDialog();
        }

    }
}
