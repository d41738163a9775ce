/*
 * Holds the ad settings as static state for the whole process: public switches that are read
 * directly, and code ids that start empty and are replaced through the setters. isShowAd combines
 * two of the switches, and AdActivity reads it together with the video code id before it loads a
 * rewarded ad.
 */
package com.norvafen.edit.montage.ad;

/** The ad settings of this run: the code ids from the server and the switches that LauncherActivity sets. */
public class AdConfig {
    public static boolean adEnabled = true;
    public static boolean adClosed = false;
    public static boolean splashEnabled = true;
    public static boolean isShowInsert = true;
    public static int adMode = 0;

    private static String adAppId = "";
    private static String splashCodeId = "";
    private static String videoCodeId = "";
    private static String dialogCodeId = "";
    private static String bannerCodeId = "";

    public static boolean isShowAd() {
        // Ads show only while enabled and not closed; for example, adEnabled true with adClosed
        // true gives false.
        return adEnabled && !adClosed;
    }

    public static String getAdAppId() {
        return adAppId;
    }

    public static void setAdAppId(String id) {
        adAppId = id;
    }

    public static String getSplashCodeId() {
        return splashCodeId;
    }

    public static void setSplashCodeId(String id) {
        splashCodeId = id;
    }

    public static String getVideoCodeId() {
        return videoCodeId;
    }

    public static void setVideoCodeId(String id) {
        videoCodeId = id;
    }

    public static void setDialogCodeId(String id) {
        dialogCodeId = id;
    }

    public static void setBannerCodeId(String id) {
        bannerCodeId = id;
    }
}
