/*
 * Holds one server reply for the ad setup as plain fields that Gson fills and only getters expose:
 * the reply code and status, the ad app and slot code ids, one string for each distribution
 * channel, integer switches, and an analytics key.
 */
package com.norvafen.edit.montage.loginAndVip.model;

/**
 * The ad config that LauncherActivity reads from api/queryAdIdByPackage. Gson fills the fields by
 * name; the per-channel fields hold a version string that closes ads for that channel.
 */
public class AdConfigModel {
    private int code;
    private int status;
    /**
     * String fields absent from the JSON remain null, unlike AdConfig's code ids, which start as
     * empty strings.
     */
    private String adAppId;
    private String splashCodeId;
    private String videoCodeId;
    private String dialogCodeId;
    private String bannerCodeId;
    private String tencent;
    private String huawei;
    private String vivo;
    private String oppo;
    private String baidu;
    private String xiaomi;
    private String honor;
    private String three;
    /**
     * These are integer flags rather than booleans, as they appear in the JSON; a field absent
     * from the reply stays 0.
     */
    private int closeAd;
    private int vacationNormal;
    private int adGeneralMode;
    private int isShowSplashAd;
    private String umengId;

    /**
     * There are getters only and no setters, so the app only reads the model after Gson parses it.
     */
    public int getCode() {
        return code;
    }

    public int getStatus() {
        return status;
    }

    public String getAdAppId() {
        return adAppId;
    }

    public String getSplashCodeId() {
        return splashCodeId;
    }

    public String getVideoCodeId() {
        return videoCodeId;
    }

    public String getDialogCodeId() {
        return dialogCodeId;
    }

    public String getBannerCodeId() {
        return bannerCodeId;
    }

    public String getTencent() {
        return tencent;
    }

    public String getHuawei() {
        return huawei;
    }

    public String getVivo() {
        return vivo;
    }

    public String getOppo() {
        return oppo;
    }

    public String getBaidu() {
        return baidu;
    }

    public String getXiaomi() {
        return xiaomi;
    }

    public String getHonor() {
        return honor;
    }

    public String getThree() {
        return three;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacationNormal() {
        return vacationNormal;
    }

    public int getAdGeneralMode() {
        return adGeneralMode;
    }

    public int getIsShowSplashAd() {
        return isShowSplashAd;
    }

    public String getUmengId() {
        return umengId;
    }
}
