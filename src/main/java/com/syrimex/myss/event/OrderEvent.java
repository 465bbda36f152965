/*
 * Event object carrying a single int position, set at construction.
 */
package com.syrimex.myss.event;

public class OrderEvent {
    public int position;

    public OrderEvent(int position) {
        this.position = position;
    }
}
