/*
 * Plain data holder pairing an id with two strings, imgTurn and urlHtml.
 */
package com.syrimex.myss.model;

public class ImgTurnModel {
    public  int id;
    public String imgTurn;
    public String urlHtml;

}
