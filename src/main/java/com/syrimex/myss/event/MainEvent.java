/*
 * Event object built with either a finish flag or a position.
 */
package com.syrimex.myss.event;

public class MainEvent {
    public int position;
    public boolean isFinish;

    public MainEvent(boolean isFinish) {
        this.isFinish = isFinish;
        // With the finish-flag constructor, -1 marks that no position was given.
        this.position = -1;
    }

    public MainEvent(int position) {
        this.position = position;
    }

}
