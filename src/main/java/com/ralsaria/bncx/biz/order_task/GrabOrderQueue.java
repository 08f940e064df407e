/*
 * A LinkedList used as a FIFO: enQueue appends at the tail and deQueue takes from the head, all
 * under the queue object's lock.
 */
package com.ralsaria.bncx.biz.order_task;

import com.ralsaria.bncx.entity.Order;

import java.util.LinkedList;

/**
 * Orders waiting for the single-order grab screen, first in first out. Order tasks add from their
 * worker threads while the screen takes from the main thread, so every call is synchronized.
 */
public class GrabOrderQueue {

    private final LinkedList<Order> orders = new LinkedList<>();

    public synchronized void enQueue(Order order) {
        orders.addLast(order);
    }

    /**
     * Takes the oldest order, or null when none waits.
     */
    public synchronized Order deQueue() {
        return orders.pollFirst();
    }

    /**
     * The length may change right after it is read; deQueue returning null is the dependable empty
     * check.
     */
    public synchronized int QueueLength() {
        return orders.size();
    }

    public synchronized void clear() {
        orders.clear();
    }
}
