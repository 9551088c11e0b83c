/*
 * Holds an app's id, package name and display name. The three-argument constructor sets all of
 * them, while from builds an entry with only package and app name, leaving id null; a Long rather
 * than a long lets id be absent. Getters and setters read and write the private fields directly.
 */
package com.app.resource.models.appdata;

public class AppData {
    private Long id;

    public AppData(Long id, String packagename, String appname) {
        this.id = id;
        this.packagename = packagename;
        this.appname = appname;
    }

    private String packagename;
    private String appname;

    public AppData() {
    }


    public static AppData from(String packageName, String appName) {
        AppData appData = new AppData();
        appData.setPackagename(packageName);
        appData.setAppname(appName);
        return appData;
    }

    public String getAppname() {
        return this.appname;
    }

    public Long getId() {
        return this.id;
    }

    public String getPackagename() {
        return this.packagename;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }
}
