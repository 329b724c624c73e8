/*
 * Static fields shared across classes: the start URL, the site origin recorded after the first
 * load, push values and a connection-failure flag.
 */
package com.ixmeren.agent;

public class Global {
    public static String url = "http://www.start-page.example/";
    public static String urlFinal = "";
    public static String urlPush = "";
    public static boolean flagPush = false;
    public static boolean isNoConnect = false;
}
