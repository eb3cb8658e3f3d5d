/*
 * Delivers one page of results with the overall total, or an error message.
 */
package com.torbedor.iReader.cloud3.vo;

import java.util.List;

public interface ListCallback<T> {
    void onSuccess(int total, List<T> list, int pageIndex, int pageSize);
    void onError(String msg);

}
