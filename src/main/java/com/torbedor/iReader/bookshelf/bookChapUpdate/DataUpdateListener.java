/*
 * Callback that BookChapUpdateManager fires after replacing its list of updated books.
 */
package com.torbedor.iReader.bookshelf.bookChapUpdate;

/**
 * 数据 － － 接收－》通知ui更新
 */
public interface DataUpdateListener {

    void onDataUpdate();
}
