/*
 * Keeps notification items in first-in-first-out lists, one per integer queue type, inside a
 * static insertion-ordered map reached through a lazily created singleton. Callers append with
 * addItem or replace a whole list with putQueue, take the oldest item with pollItem, and check
 * state with hasItems or hasPendingItems. addItem, putQueue, pollItem, removeItem, removeQueue and
 * setCount lock on the instance; the other methods run without a lock.
 */
package com.torbedor.iReader.service;

import android.content.Context;

import com.torbedor.iReader.thirdplatform.push.PushRegistrar;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class NotificationQueueManager {

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static NotificationQueueManager INSTANCE;

    /**
     * Only stored and returned; nothing here ties it to queue sizes, and clearAll leaves it
     * unchanged.
     */
    private int count = 0;

    private NotificationQueueManager() {
        // Assigns the static map, which happens once because only getInstance calls this
        // constructor.
        queues = new LinkedHashMap<>();
    }

    /**
     * Keys are queue types; iteration follows the order in which each type was first put.
     */
    private static LinkedHashMap<Integer, LinkedList<NotificationItem>> queues;

    public static NotificationQueueManager getInstance() {
        // The check and creation both run under the class lock, so concurrent first calls still
        // produce one instance.
        synchronized (NotificationQueueManager.class) {
            if (INSTANCE != null) {
                return INSTANCE;
            }
            INSTANCE = new NotificationQueueManager();
            return INSTANCE;
        }
    }

    /**
     * Returns true only when that type's list changed; removeAll drops every element equal to any
     * given item.
     */
    public boolean removeItems(int queueType, Collection<NotificationItem> items) {
        if (queues == null || queues.size() == 0) {
            return false;
        }
        LinkedList<NotificationItem> sourceItems = queues.get(queueType);
        return sourceItems != null && sourceItems.removeAll(items);
    }

    public synchronized void addItem(int queueType, NotificationItem item) {
        if (item == null) {
            return;
        }
        // A new type gets a fresh list; appending at the tail makes pollItem return the oldest
        // item first.
        if (queues.containsKey(queueType)) {
            queues.get(queueType).addLast(item);
        } else {
            LinkedList<NotificationItem> sourceItems = new LinkedList<NotificationItem>();
            sourceItems.addLast(item);
            queues.put(queueType, sourceItems);
        }
    }

    /**
     * Stores the caller's list itself, replacing any list for that type, so later changes the
     * caller makes to it show up here.
     */
    public synchronized void putQueue(int queueType, LinkedList<NotificationItem> items) {
        queues.put(queueType, items);
    }

    public int getCount() {
        return count;
    }

    /**
     * Returns the live map, so changes made through it bypass the locks.
     */
    public LinkedHashMap<Integer, LinkedList<NotificationItem>> getQueues() {
        return queues;
    }

    public LinkedList<NotificationItem> getQueue(int queueType) {
        return queues == null ? null : queues.get(queueType);
    }

    /**
     * Stops at the first non-empty list; lists emptied by polling count as having no items.
     */
    public boolean hasPendingItems() {
        if (queues == null || queues.size() == 0) {
            return false;
        }

        for (Map.Entry<Integer, LinkedList<NotificationItem>> source : queues.entrySet()) {
            LinkedList sourceItems = source.getValue();
            if (sourceItems != null && sourceItems.size() > 0) {
                return true;
            }
        }

        return false;
    }

    public synchronized NotificationItem pollItem(int queueType) {
        LinkedList sourceItems = queues.get(queueType);
        if (sourceItems == null || sourceItems.size() == 0) {
            return null;
        }
        // Removes and returns the head, e.g. after adding A then B, the first call returns A.
        return (NotificationItem) sourceItems.poll();
    }

    public synchronized void removeItem(int queueType, NotificationItem item) {
        LinkedList sourceItems = queues.get(queueType);
        // Removes only the first element equal to item.
        if (sourceItems != null && sourceItems.contains(item)) {
            sourceItems.remove(item);
        }
    }

    public boolean hasItems(int queueType) {
        LinkedList list = queues.get(queueType);
        return list != null && list.size() != 0;
    }

    public void clearAll() {
        queues.clear();
    }

    /**
     * The context is only checked for null and is not passed on.
     */
    public void refreshPushNotification(Context cxt) {
        if (cxt == null) {
            return;
        }

        PushRegistrar.getInstance().refresh();
    }

    public synchronized void removeQueue(int queueType) {
        queues.remove(queueType);
    }

    public synchronized void setCount(int count) {
        this.count = count;
    }

}
