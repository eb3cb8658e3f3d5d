/*
 * Generic result callback: onSuccess delivers data of type T, onFailed an error code and message.
 */
package com.torbedor.iReader.privilege;

public interface PrivilegeCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
