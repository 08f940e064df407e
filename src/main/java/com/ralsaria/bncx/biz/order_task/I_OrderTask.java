/*
 * Single-method contract for starting an order task's processing.
 */
package com.ralsaria.bncx.biz.order_task;

public interface I_OrderTask {
    public void invoke();
}
