/*
 * Message record whose isRead() treats any nonzero is_read as read.
 */
package com.syrimex.myss.model;

public class MessageModel {
    public String type;
    public String content;
    public int is_read;
    public long created;

    public boolean isRead() {
        return is_read != 0;
    }
}
