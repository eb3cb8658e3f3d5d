/*
 * Supplies the bookshelf page's display name and type to the shared favourites fragment base. It
 * reports an entry analytics event that carries both values.
 */
package com.torbedor.iReader.bookshelf.ui;

import com.torbedor.iReader.adThird.SensorsDataHelper;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

/**
 * 书架页（书架容器的第一页）：网格或列表显示书架上的书和文件夹。
 */
public class BookShelfFragment extends BaseFAVFragment {

    @Override
    protected String getPage() {
        return "书架页";
    }

    @Override
    public String getPageType() {
        return "bookshelf";
    }

    @Override
    protected void enterPage() {
        try {
            // Errors from building the JSON payload or from tracking are logged and swallowed, so
            // entering the page never fails because of analytics.
            JSONObject obj = new JSONObject();
            obj.put("page_type", getPageType());
            obj.put("page_name", getPage());
            SensorsDataHelper.trackEvent2("enter_bookshelf_page", obj);
        } catch (Exception e) {
            LOG.e(e);
        }
    }
}
