package com.dj.cihuai.idea;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;

/**
 * Paragraph data of highlights (chapter, paragraph, offset, visibility), keyed by the highlight's
 * note id.
 */
public class IdeaDao {

    private static final IdeaDao sInstance = new IdeaDao();

    public static IdeaDao getInstance() {
        return sInstance;
    }

    /** Stores the paragraph data, replacing what the same note had. */
    public void insert(ParagraphIdeaBean bean) {
        if (bean == null) {
            return;
        }
        ContentValues v = new ContentValues();
        v.put("notes_id", bean.notesId);
        v.put("chapter_id", bean.chapterId);
        v.put("chapter_name", bean.chapterName);
        v.put("paragraph_id", bean.paragraphId);
        v.put("paragraph_offset", bean.paragraphOffset);
        v.put("note_type", bean.noteType);
        IdeaDbManager.getInstance().db().insertWithOnConflict(IdeaDbManager.TABLE_PARAGRAPH, null, v,
                SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The paragraph data of the note (highlight) with this id, or null. */
    public ParagraphIdeaBean getParagraphIdea(long notesId) {
        Cursor c = IdeaDbManager.getInstance().db().query(IdeaDbManager.TABLE_PARAGRAPH, null, "notes_id=?",
                new String[]{String.valueOf(notesId)}, null, null, null);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            ParagraphIdeaBean bean = new ParagraphIdeaBean();
            bean.notesId = c.getLong(c.getColumnIndexOrThrow("notes_id"));
            bean.chapterId = c.getInt(c.getColumnIndexOrThrow("chapter_id"));
            bean.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
            bean.paragraphId = c.getLong(c.getColumnIndexOrThrow("paragraph_id"));
            bean.paragraphOffset = c.getInt(c.getColumnIndexOrThrow("paragraph_offset"));
            bean.noteType = c.getInt(c.getColumnIndexOrThrow("note_type"));
            return bean;
        } finally {
            c.close();
        }
    }
}
