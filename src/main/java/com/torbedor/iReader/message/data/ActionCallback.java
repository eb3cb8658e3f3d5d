package com.torbedor.iReader.message.data;

/**
 * Result of an asynchronous action, with the payload of the success or the failure.
 */
public interface ActionCallback<T> {

    void onActionSuccess(T data);

    void onActionFailed(T data);
}
