/*
 * Plain data holder with title, picture and content strings.
 */
package com.syrimex.myss.model;

public class InfoDescriptionModel{
    public String title;
    public String picture;
    public String content;
}
