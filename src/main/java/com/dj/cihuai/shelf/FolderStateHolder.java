package com.dj.cihuai.shelf;

/**
 * The shelf grid's listener for items marked by a long press.
 */
public interface FolderStateHolder extends com.dj.cihuai.model.FolderStateHolder {
}
