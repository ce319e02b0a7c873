/*
 * Holds an int location, defaulting to 0, alongside four static int codes numbered 0 to 3.
 */
package com.evvolio.qingkele.model;

public class LocationModel extends SuperModel {

    public static int qingxiuqu = 0;
    public static int xingningqu = 1;
    public static int jiangnanqu = 2;
    public static int xixiangtangqu = 3;

    public int location = 0;
}
