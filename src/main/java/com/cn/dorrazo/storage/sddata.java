/*
 * Holds the single static path that ad downloads are stored under.
 */
package com.cn.dorrazo.storage;

public final class sddata {

    // The folder the ad SDK caches its files in; set by AdSdk.init, always ends with "/".
    public static String DIR;
}
