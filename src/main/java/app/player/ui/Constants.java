/*
 * Keeps app-wide ad settings, update state and the device's song list in static fields that any
 * code reads and writes directly, so a value set by one screen lasts for the whole process.
 */
package app.player.ui;

import java.util.ArrayList;

import items.ItemSong;

public class Constants {

    public static String bannerAdId = "";
    public static String interstitialAdId = "";
    public static boolean isBannerAd = false;
    public static boolean isInterAd = false;
    public static String bannerAdType = "";
    public static String interstitialAdType = "";
    public static String nativeAdType = "";
    public static int adCount = 0;
    public static int adDisplay = 1;

    public static String appUpdateUrl = "";
    public static boolean isAppUpdateCancel = false;

    public static ArrayList<ItemSong> arrayListOfflineSongs = new ArrayList<>();
}
