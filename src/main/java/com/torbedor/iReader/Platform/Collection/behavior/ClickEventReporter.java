/*
 * Forwards a bookshelf button click to BookEntry.trackEvent unchanged, so the same page fields and
 * empty-value skipping apply.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

/**
 * 书架页按钮点击上报，字段同 BookEntry.trackEvent。
 */
public class ClickEventReporter {

    public static void report(String cliResType, String cliResId, String cliResName, String cliResPos,
                              String blockName, String blockType) {
        BookEntry.trackEvent(cliResType, cliResId, cliResName, cliResPos, blockName, blockType);
    }
}
