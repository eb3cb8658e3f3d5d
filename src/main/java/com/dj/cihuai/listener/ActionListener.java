/*
 * Extends the action callback with a notice that an action was cancelled.
 */
package com.dj.cihuai.listener;

import com.torbedor.iReader.message.data.ActionCallback;

public interface ActionListener<T> extends ActionCallback<T> {

    void onActionCancel(T rawData);
}
