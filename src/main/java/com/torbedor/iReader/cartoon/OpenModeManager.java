/*
 * Gives single-instance access to the per-book cartoon open types stored through DBAdapter in the
 * openmode table. Building the instance first makes sure that table exists.
 */
package com.torbedor.iReader.cartoon;

import com.torbedor.iReader.DB.DBAdapter;

public class OpenModeManager {
    private static OpenModeManager instance;

    private OpenModeManager() {
    }

    /**
     * The table check runs once, when the instance is first created.
     */
    public static OpenModeManager getInstance() {
        if (instance == null) {
            synchronized (OpenModeManager.class) {
                instance = new OpenModeManager();
                instance.ensureTable();
            }
        }
        return instance;
    }

    public void deleteOpenType2(String bookId) {
        DBAdapter.getInstance().deleteOpenType(bookId);
    }

    public void clearOpenMode() {
        DBAdapter.getInstance().clearOpenModeAC();
    }

    /**
     * isNet is passed unchanged to DBAdapter.
     */
    public CartoonOpenType queryOpenType(String bookId, boolean isNet) {
        return DBAdapter.getInstance().queryCartoonOpenType(bookId, isNet);
    }

    public void ensureTable() {
        boolean exist = DBAdapter.getInstance().isTBExist("openmode");
        // The table is created only when missing, so calling this again leaves existing rows
        // alone.
        if (!exist) {
            DBAdapter.getInstance().createOpenModeTB();
        }
    }

    public void insertOpenType(CartoonOpenType type) {
        DBAdapter.getInstance().insertOpenModeAC(type);
    }

}
