/*
 * Callback interface that reports item clicks and selections by position.
 */
package com.dj.cihuai.listener3;

public interface ItemListener {
    void onClick(int position);

    void onSelected(int position);
}
