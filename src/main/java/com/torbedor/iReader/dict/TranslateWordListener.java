package com.torbedor.iReader.dict;

import android.view.View;

/**
 * Result of a word lookup: the meanings, or a view that a dictionary renders itself, or an error.
 */
public interface TranslateWordListener {

    void TranslateOk(DictParaphrasisInfo info);

    void TranslateOk(View view);

    void TranslateError();
}
