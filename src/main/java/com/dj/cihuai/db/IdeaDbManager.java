package com.dj.cihuai.db;

import com.torbedor.iReader.idea.bean.PercentIdeaBean;

import java.util.ArrayList;

/**
 * The chapter list's access to the percent ideas; the store is {@link com.dj.cihuai.idea.IdeaDbManager}.
 */
public class IdeaDbManager {

    private static final IdeaDbManager sInstance = new IdeaDbManager();

    public static IdeaDbManager getInstance() {
        return sInstance;
    }

    public ArrayList<PercentIdeaBean> queryPercentIdeas(long bookId) {
        return com.dj.cihuai.idea.IdeaDbManager.getInstance().queryPercentIdeas(bookId);
    }

    public void deleteByBookId(long bookId) {
        com.dj.cihuai.idea.IdeaDbManager.getInstance().deleteByBookId(bookId);
    }
}
