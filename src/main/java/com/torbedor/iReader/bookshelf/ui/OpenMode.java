/*
 * Lets callers choose whether opening a book plays a transition.
 */
package com.torbedor.iReader.bookshelf.ui;

/**
 * 打开书籍的方式：无动画或开书动画
 */
public enum OpenMode {
    NONE,
    Animation
}
