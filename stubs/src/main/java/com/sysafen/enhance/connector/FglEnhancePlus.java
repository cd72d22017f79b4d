/*
 * Stand-in for the SDK's extra connector face (see co.dorlerio.Enhance): analytics calls kept as
 * lines, the last reward's SDK id, config variables, and app info handed to Android's
 * PackageManager.
 */
package com.sysafen.enhance.connector;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import co.dorlerio.Enhance;

public class FglEnhancePlus {
    public static String getSdkIdForLastReward() {
        return Enhance.sdkIdForLastReward;
    }

    public static void logMessage(String level, String message) {
        Enhance.keep("logMessage", level, message);
    }

    public static void setSdkValue(String key, String dimension, String value) {
        Enhance.keep("setSdkValue", key, dimension, value);
    }

    public static void setCurrentScreen(String screenName) {
        Enhance.keep("setCurrentScreen", screenName);
    }

    public static String getConfigVariable(String key) {
        return Enhance.appConfig != null ? Enhance.appConfig.get(key) : null;
    }

    private static PackageInfo packageInfo() throws PackageManager.NameNotFoundException {
        Application app = ActivityThread.currentApplication();
        return app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
    }

    public static String getAppVersionName() throws PackageManager.NameNotFoundException {
        return packageInfo().versionName;
    }

    public static int getAppVersionCode() throws PackageManager.NameNotFoundException {
        return (int) packageInfo().getLongVersionCode();
    }

    public static String getMarket() {
        Application app = ActivityThread.currentApplication();
        return app.getPackageManager().getInstallerPackageName(app.getPackageName());
    }
}
