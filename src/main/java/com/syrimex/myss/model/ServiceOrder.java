/*
 * Holds one service's fields from the serviceDetail reply, with all values, prices and duration
 * included, kept as strings. The setters match the underscored field names, such as
 * setOrigin_price for origin_price.
 */
package com.syrimex.myss.model;

/**
 * The service shown on the detail screen, as read from serviceDetail.
 */
public class ServiceOrder {
    private String service_id;
    private String picture;
    private String name;
    private String summary;
    private String duration;
    private String price;
    private String origin_price;
    /**
     * amount is a string like the price fields, so any arithmetic on it needs parsing first.
     */
    private String amount;

    public void setService_id(String service_id) {
        this.service_id = service_id;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setOrigin_price(String origin_price) {
        this.origin_price = origin_price;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }
}
