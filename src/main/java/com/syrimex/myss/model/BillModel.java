/*
 * Plain data holder for one bill entry: name, timestamp, amount and type.
 */
package com.syrimex.myss.model;

public class BillModel {
    public String name;
    public long created;
    public double amount;
    public String type;
}
