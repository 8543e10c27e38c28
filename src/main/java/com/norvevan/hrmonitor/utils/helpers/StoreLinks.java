/*
 * Builds store links for the app: a market URI or a Play web URL derived from the running package
 * name, or a fixed web URL. getUrl chooses among them by an int updater type.
 */
package com.norvevan.hrmonitor.utils.helpers;

import com.norvevan.hrmonitor.HRMonitorApp;

public class StoreLinks {

    public static String getMarketUrl() {
        return "market://details?id=" + StoreLinks.packageNameFor(StoreLinks.getPackageVariant());
    }

    public static String getUrl(int updaterType) {
        String url;
        // Type 1 gives the derived web URL, 2 the fixed one, 3 the market URI, and any other value
        // an empty string.
        switch (updaterType) {
            case 1:
                url = StoreLinks.getWebUrl();
                break;
            case 2:
                url = StoreLinks.getDefaultWebUrl();
                break;
            case 3:
                url = StoreLinks.getMarketUrl();
                break;
            default:
                url = "";
        }
        return url;
    }

    public static String getWebUrl() {
        return "https://play.google.com/store/apps/details?id=" + StoreLinks.packageNameFor(StoreLinks.getPackageVariant());
    }

    private static String packageNameFor(int variant) {
        String devId = "com.norvevan.";
        switch (variant) {
            case 1:
                devId += "hrmonitor";
                break;
        }
        return devId;
    }

    public static String getDefaultWebUrl() {
        return "https://play.google.com/store/apps/details?id=com.norvevan.hrmonitor";
    }

    public static int getPackageVariant() {
        String pkgName = HRMonitorApp.getInstance().getPackageName();
        // Variant 1 applies when the running package name contains hrmonitor; packageNameFor then
        // appends hrmonitor to the prefix, giving the package id com.norvevan.hrmonitor.
        if ((pkgName != null) && (pkgName.contains("hrmonitor"))) return 1;
        else return 0;
    }
}
