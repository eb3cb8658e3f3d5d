package com.torbedor.iReader.message.data;

/**
 * Result of an asynchronous action, with the payload of the success or the failure.
 */
public interface ActionCallback<T> {

    void onActionSuccess(T data);

    void onActionFailed(T data);

    /**
     * Whether the action keyed by key may be tried again after a failure; by default it may.
     */
    default boolean allowRetry(String key) {
        return true;
    }
}
