/*
 * Stand-in for the SDK's connector face (see co.dorlerio.Enhance): interstitial events, banners in
 * a rectangle, and the config server, whose answer arrives through the hook receiveAppConfig.
 */
package com.sysafen.enhance.connector;

import co.dorlerio.Enhance;

import java.util.Map;

public class FglEnhance {
    public interface InterstitialCallback {
        void onInterstitialCompleted();
    }

    public interface AppConfigCallback {
        void onAppConfigReceived(Map<String, String> config);
    }

    public static void setInterstitialCallback(InterstitialCallback callback) {
        Enhance.interstitialCallback = callback;
    }

    public static boolean isFullscreenAdShowing() {
        return Enhance.adOnScreen != null;
    }

    public static void showBannerAdWithRect(String placement, int x, int y, int width, int height) {
        Enhance.keep("showBannerAdWithRect", placement, x, y, width, height);
    }

    public static void setAppConfigCallback(AppConfigCallback callback) {
        Enhance.appConfigCallback = callback;
    }

    /** Config server hook: its answer arrives, is kept and handed to the kept callback. */
    public static void receiveAppConfig(Map<String, String> config) {
        Enhance.appConfig = config;
        if (Enhance.appConfigCallback != null) {
            Enhance.appConfigCallback.onAppConfigReceived(config);
        }
    }
}
