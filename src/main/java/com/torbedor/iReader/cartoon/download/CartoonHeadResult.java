/*
 * Pairs a loaded chapter head with the task that requested it and with its fee type, so the
 * receiver can tell which chapter the result belongs to.
 */
package com.torbedor.iReader.cartoon.download;

import com.torbedor.iReader.cartoon.CartoonPaintHead;
import com.torbedor.iReader.cartoon.model.CartoonTaskInfo;

/**
 * 章节头加载结果（消息 910017 成功 / 910018 失败）：mHead 为 null 表示失败或取消
 */
public class CartoonHeadResult {
    public int mFeeType;
    public CartoonTaskInfo mHeader;
    public CartoonPaintHead mHead;

    public CartoonHeadResult(int feeType, CartoonTaskInfo header, CartoonPaintHead head) {
        this.mFeeType = feeType;
        this.mHeader = header;
        this.mHead = head;
    }
}
