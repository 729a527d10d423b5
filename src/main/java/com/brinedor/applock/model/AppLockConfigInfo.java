/*
 * Holds the remote configuration as plain private fields behind getters and setters, with no
 * validation or defaults of its own. Any value the config never sets stays null for the strings
 * and the list, and 0 for the numbers. The object is mutable and unsynchronized, so one instance
 * shared between threads needs outside coordination.
 */
package com.brinedor.applock.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote configuration of ad placements, cache times (minutes) and the latest app version,
 * filled by AppLockConfigManager.parseConfig.
 */
public class AppLockConfigInfo {

    private String chargingAdID;
    private String appLockViewAdID;
    private String mainWallAdID;
    private String themeListAdID;
    private String themeDetailAdID;
    /**
     * Kept as text; this class never compares it with the installed version.
     */
    private String latestVersion;
    /**
     * Null until set3GAdCountry is called.
     */
    private ArrayList<String> threeGAdCountry;
    /**
     * Each count and cache time below is 0 until its setter is called.
     */
    private int aCleanMemoryTip;
    private int admobWallCacheTime;
    private int aFBCgCacheTime;
    private int aBDCgCacheTime;
    private int aGiftNumber;
    private int aThemeNumber;
    private int aDuCacheTime;
    private int aThemeCacheTime;
    private int aHomeCacheTime;
    private int showFBNum;
    private int aWallCacheTime;
    private int aFBSavePowerCacheTime;
    private int aBDSavePowerCacheTime;

    public String getChargingAdID() {
        return chargingAdID;
    }

    public void setChargingAdID(String chargingAdID) {
        this.chargingAdID = chargingAdID;
    }

    public String getAppLockViewAdID() {
        return appLockViewAdID;
    }

    public void setAppLockViewAdID(String appLockViewAdID) {
        this.appLockViewAdID = appLockViewAdID;
    }

    public String getMainWallAdID() {
        return mainWallAdID;
    }

    public void setMainWallAdID(String mainWallAdID) {
        this.mainWallAdID = mainWallAdID;
    }

    public String getThemeListAdID() {
        return themeListAdID;
    }

    public void setThemeListAdID(String themeListAdID) {
        this.themeListAdID = themeListAdID;
    }

    public String getThemeDetailAdID() {
        return themeDetailAdID;
    }

    public void setThemeDetailAdID(String themeDetailAdID) {
        this.themeDetailAdID = themeDetailAdID;
    }

    public String getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it show up in this
     * object.
     */
    public List<String> get3GAdCountry() {
        return threeGAdCountry;
    }

    /**
     * Keeps the caller's list by reference, so changes the caller makes afterwards show through
     * here.
     */
    public void set3GAdCountry(ArrayList<String> threeGAdCountry) {
        this.threeGAdCountry = threeGAdCountry;
    }

    public void setaCleanMemoryTip(int aCleanMemoryTip) {
        this.aCleanMemoryTip = aCleanMemoryTip;
    }

    public void setAdmobWallCacheTime(int admobWallCacheTime) {
        this.admobWallCacheTime = admobWallCacheTime;
    }

    public int getaFBCgCacheTime() {
        return aFBCgCacheTime;
    }

    public void setaFBCgCacheTime(int aFBCgCacheTime) {
        this.aFBCgCacheTime = aFBCgCacheTime;
    }

    public int getaBDCgCacheTime() {
        return aBDCgCacheTime;
    }

    public void setaBDCgCacheTime(int aBDCgCacheTime) {
        this.aBDCgCacheTime = aBDCgCacheTime;
    }

    public void setaGiftNumber(int aGiftNumber) {
        this.aGiftNumber = aGiftNumber;
    }

    public int getaThemeNumber() {
        return aThemeNumber;
    }

    public void setaThemeNumber(int aThemeNumber) {
        this.aThemeNumber = aThemeNumber;
    }

    public int getaDuCacheTime() {
        return aDuCacheTime;
    }

    public void setaDuCacheTime(int aDuCacheTime) {
        this.aDuCacheTime = aDuCacheTime;
    }

    public int getaThemeCacheTime() {
        return aThemeCacheTime;
    }

    public void setaThemeCacheTime(int aThemeCacheTime) {
        this.aThemeCacheTime = aThemeCacheTime;
    }

    public int getaHomeCacheTime() {
        return aHomeCacheTime;
    }

    public void setaHomeCacheTime(int aHomeCacheTime) {
        this.aHomeCacheTime = aHomeCacheTime;
    }

    public void setShowFBNum(int showFBNum) {
        this.showFBNum = showFBNum;
    }

    public int getaWallCacheTime() {
        return aWallCacheTime;
    }

    public void setaWallCacheTime(int aWallCacheTime) {
        this.aWallCacheTime = aWallCacheTime;
    }

    public int getaFBSavePowerCacheTime() {
        return aFBSavePowerCacheTime;
    }

    public void setaFBSavePowerCacheTime(int aFBSavePowerCacheTime) {
        this.aFBSavePowerCacheTime = aFBSavePowerCacheTime;
    }

    public int getaBDSavePowerCacheTime() {
        return aBDSavePowerCacheTime;
    }

    public void setaBDSavePowerCacheTime(int aBDSavePowerCacheTime) {
        this.aBDSavePowerCacheTime = aBDSavePowerCacheTime;
    }
}
