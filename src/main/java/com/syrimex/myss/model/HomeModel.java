/*
 * Holds a serviceType picked at random, either 0 or 1, for each new instance.
 */
package com.syrimex.myss.model;

import java.util.Random;

public class HomeModel {

    private Random random = new Random();

    public int serviceType = random.nextInt(2);

}
