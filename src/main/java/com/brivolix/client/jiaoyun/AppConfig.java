/*
 * Holds static app settings: an enabled flag, a city name and an interval array.
 */
package com.brivolix.client.jiaoyun;

/**
 * 软件配置
 */
public class AppConfig {

    public static boolean enabled = false;

    public static String city = "青岛";

    public static final int[] intervals = {3, 7, 20, 30};

}
