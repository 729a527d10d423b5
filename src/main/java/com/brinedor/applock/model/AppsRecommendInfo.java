/*
 * Plain mutable bean. Each field is read and written only through its own accessor, with no
 * validation, so unset strings stay null and the logo type stays 0.
 */
package com.brinedor.applock.model;

/**
 * One recommended app: its logo (drawable app_logo_<type>), name, one-line description, package
 * name and the link opened on a tap.
 */
public class AppsRecommendInfo {

    /**
     * Selects the logo drawable by number; for example, 3 picks app_logo_3.
     */
    private int appLogoType;
    private String appsName;
    private String appsContent;
    /**
     * Stored as given, with no check that it is well formed or installed.
     */
    private String packName;
    private String url;

    public int getAppLogoType() {
        return appLogoType;
    }

    public void setAppLogoType(int appLogoType) {
        this.appLogoType = appLogoType;
    }

    public String getAppsName() {
        return appsName;
    }

    public void setAppsName(String appsName) {
        this.appsName = appsName;
    }

    public String getAppsContent() {
        return appsContent;
    }

    public void setAppsContent(String appsContent) {
        this.appsContent = appsContent;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
