package com.dj.cihuai.model;

/**
 * What runs around leaving a shelf mode (folder, edit): doDismissPrev before the panel goes,
 * doDismissPost after it has gone.
 */
public interface BookType {

    void doDismissPrev();

    void doDismissPost();
}
