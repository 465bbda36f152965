/*
 * Holds one merchant account row as UserHelper reads and writes it, with flag helpers derived from
 * the stored strings and booleans. A User built with the default constructor is offline, has id 0
 * and null strings, and getOnLineUser returns such a User when no row is online.
 */
package com.lordazo.bean;

import java.util.Date;

/**
 * A merchant account as stored by UserHelper. An offline empty User stands for "nobody is logged in".
 */
public class User {

    /**
     * Primary key of the user table. insert replaces any row with the same id, and update matches
     * rows on it.
     */
    private long id;
    private String phone;
    private String name;
    private String avatar;
    private String sex;
    private String token;
    /**
     * Stored as 1 when true and 0 when false. isNot returns its negation, and toValues reads isNot
     * to write the column.
     */
    private boolean isOnline;
    private String approvalStatus;
    private String homeApprovalStatus;
    private String shopApprovalStatus;
    private boolean isPurchased;
    /**
     * Saved as epoch milliseconds and may be null. UserHelper orders its queries by this value,
     * newest first.
     */
    private Date date;

    public boolean isNot() {
        return !isOnline;
    }

    /**
     * The three approval checks compare exactly against lowercase "approved". Because equals is
     * called on the constant, each check is false for null or any other spelling.
     */
    public boolean isApproved() {
        return "approved".equals(approvalStatus);
    }

    public boolean isHomeApproved() {
        return "approved".equals(homeApprovalStatus);
    }

    public boolean isShopApproved() {
        return "approved".equals(shopApprovalStatus);
    }

    /**
     * Likewise false for null or for any value other than lowercase "female".
     */
    public boolean isFemale() {
        return "female".equals(sex);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }

    public String getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(String approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getHomeApprovalStatus() {
        return homeApprovalStatus;
    }

    public void setHomeApprovalStatus(String homeApprovalStatus) {
        this.homeApprovalStatus = homeApprovalStatus;
    }

    public String getShopApprovalStatus() {
        return shopApprovalStatus;
    }

    public void setShopApprovalStatus(String shopApprovalStatus) {
        this.shopApprovalStatus = shopApprovalStatus;
    }

    public boolean getIsPurchased() {
        return isPurchased;
    }

    public void setIsPurchased(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
