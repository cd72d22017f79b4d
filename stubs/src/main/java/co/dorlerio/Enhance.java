/*
 * Stand-in for the SDK that both connectors call (ad networks, store, analytics and config
 * servers). It keeps the callbacks it is given and answers from its own state: one ad network in
 * memory, with a viewer (watchAdToEnd, closeAdEarly) that the examples and tests drive; the store in
 * EnhanceInAppPurchases; the config server in FglEnhance.receiveAppConfig; app info and local
 * notifications handed to Android. Calls with no answer are kept, one line each, in calls.
 */
package co.dorlerio;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Looper;

import com.sysafen.enhance.connector.FglEnhance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class Enhance {
    public enum RewardType { ITEM, COINS }

    public enum Position { TOP, BOTTOM }

    public interface CurrencyCallback {
        void onCurrencyGranted(int currencyAmount);
    }

    public interface RewardCallback {
        void onRewardGranted(int rewardValue, RewardType rewardType);

        void onRewardDeclined();

        void onRewardUnavailable();
    }

    public interface PermissionCallback {
        void onPermissionGranted();

        void onPermissionRefused();
    }

    public interface OptInRequiredCallback {
        void onServiceOptInRequirement(boolean isUserOptInRequired);
    }

    public interface OnDataConsentOptInComplete {
        void onDialogComplete();
    }

    private static final String INTERSTITIAL = "interstitial";
    private static final String REWARDED = "rewarded";
    private static final String SPECIAL_OFFER = "special offer";
    private static final String OFFERWALL = "offerwall";
    private static final String NOTIFICATION_CHANNEL = "enhance";
    private static final int NOTIFICATION_ID = 1;

    public static EnhanceInAppPurchases purchases = new EnhanceInAppPurchases();
    /** The calls with no answer, each as "name(arguments)", in order. */
    public static final List<String> calls = new ArrayList<String>();

    // State shared with FglEnhance and FglEnhancePlus.
    public static String adOnScreen;
    public static FglEnhance.InterstitialCallback interstitialCallback;
    public static FglEnhance.AppConfigCallback appConfigCallback;
    public static Map<String, String> appConfig;
    public static String sdkIdForLastReward;

    private static CurrencyCallback currencyCallback;
    private static RewardCallback rewardCallback;
    private static boolean consentDecided;
    private static Handler notificationHandler;
    private static Runnable pendingNotification;

    /** Test hook: forgets all that the SDK was told, as at a fresh start. */
    public static void reset() {
        purchases = new EnhanceInAppPurchases();
        calls.clear();
        adOnScreen = null;
        interstitialCallback = null;
        appConfigCallback = null;
        appConfig = null;
        sdkIdForLastReward = null;
        currencyCallback = null;
        rewardCallback = null;
        consentDecided = false;
        pendingNotification = null;
    }

    public static void keep(String name, Object... args) {
        calls.add(name + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(", ", "(", ")")));
    }

    // Ads

    private static boolean isFullscreenAdReady(String placement) {
        return placement != null && !placement.isEmpty() && adOnScreen == null;
    }

    private static void showFullscreenAd(String placement, String ad) {
        if (isFullscreenAdReady(placement)) {
            adOnScreen = ad;
        }
    }

    public static boolean isInterstitialReady(String placement) {
        return isFullscreenAdReady(placement);
    }

    public static void showInterstitialAd(String placement) {
        showFullscreenAd(placement, INTERSTITIAL);
    }

    public static boolean isRewardedAdReady(String placement) {
        return isFullscreenAdReady(placement);
    }

    public static void showRewardedAd(RewardCallback callback, String placement) {
        if (!isRewardedAdReady(placement)) {
            callback.onRewardUnavailable();
            return;
        }
        rewardCallback = callback;
        adOnScreen = REWARDED;
    }

    public static boolean isSpecialOfferReady(String placement) {
        return isFullscreenAdReady(placement);
    }

    public static void showSpecialOffer(String placement) {
        showFullscreenAd(placement, SPECIAL_OFFER);
    }

    public static boolean isOfferwallReady(String placement) {
        return isFullscreenAdReady(placement);
    }

    public static void showOfferwall(String placement) {
        showFullscreenAd(placement, OFFERWALL);
    }

    public static void setReceivedCurrencyCallback(CurrencyCallback callback) {
        currencyCallback = callback;
    }

    public static boolean isBannerAdReady(String placement) {
        return placement != null && !placement.isEmpty();
    }

    public static void showBannerAdWithPosition(String placement, Position position) {
        keep("showBannerAdWithPosition", placement, position);
    }

    public static void hideBannerAd() {
        keep("hideBannerAd");
    }

    /** Viewer hook: the ad on screen ran to its end and closes. */
    public static void watchAdToEnd(String sdkId, RewardType rewardType, int amount) {
        String ad = adOnScreen;
        adOnScreen = null;
        if (INTERSTITIAL.equals(ad) && interstitialCallback != null) {
            interstitialCallback.onInterstitialCompleted();
        } else if (REWARDED.equals(ad)) {
            sdkIdForLastReward = sdkId;
            rewardCallback.onRewardGranted(amount, rewardType);
        } else if (OFFERWALL.equals(ad) && currencyCallback != null) {
            currencyCallback.onCurrencyGranted(amount);
        }
    }

    /** Viewer hook: the ad on screen is closed before its end. */
    public static void closeAdEarly() {
        String ad = adOnScreen;
        adOnScreen = null;
        if (INTERSTITIAL.equals(ad) && interstitialCallback != null) {
            interstitialCallback.onInterstitialCompleted();
        } else if (REWARDED.equals(ad)) {
            rewardCallback.onRewardDeclined();
        }
    }

    // Analytics

    public static void logEvent(String eventType) {
        keep("logEvent", eventType);
    }

    public static void logEvent(String eventType, String paramKey, String paramValue) {
        keep("logEvent", eventType, paramKey, paramValue);
    }

    public static void logEventWithParameters(String eventType, Map<String, String> params) {
        keep("logEventWithParameters", eventType, params);
    }

    public static void logPurchaseEvent(String productId, String currencyCode, double price, Map<String, String> extraData) {
        keep("logPurchaseEvent", productId, currencyCode, price, extraData);
    }

    // App config

    public static boolean isEnhanced() {
        return appConfig != null;
    }

    // Local notifications, handed to Android

    private static NotificationManager notificationManager() {
        Application app = ActivityThread.currentApplication();
        return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
    }

    public static void requestLocalNotificationPermission(PermissionCallback callback) {
        if (notificationManager().areNotificationsEnabled()) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionRefused();
        }
    }

    public static void enableLocalNotification(final String title, final String message, int delaySeconds) {
        notificationHandler = new Handler(Looper.getMainLooper());
        pendingNotification = new Runnable() {
            @Override
            public void run() {
                NotificationManager manager = notificationManager();
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
                Notification notification = new Notification.Builder(ActivityThread.currentApplication(), NOTIFICATION_CHANNEL)
                        .setSmallIcon(android.R.drawable.ic_dialog_info)
                        .setContentTitle(title)
                        .setContentText(message)
                        .build();
                manager.notify(NOTIFICATION_ID, notification);
            }
        };
        notificationHandler.postDelayed(pendingNotification, delaySeconds * 1000L);
    }

    public static void disableLocalNotification() {
        if (pendingNotification != null) {
            notificationHandler.removeCallbacks(pendingNotification);
            pendingNotification = null;
        }
        notificationManager().cancel(NOTIFICATION_ID);
    }

    // Data consent

    public static void requiresDataConsentOptIn(OptInRequiredCallback callback) {
        callback.onServiceOptInRequirement(!consentDecided);
    }

    public static void serviceTermsOptIn() {
        keep("serviceTermsOptIn");
        consentDecided = true;
    }

    public static void serviceTermsOptIn(List<String> sdks) {
        keep("serviceTermsOptIn", sdks);
        consentDecided = true;
    }

    public static void serviceTermsOptOut() {
        keep("serviceTermsOptOut");
        consentDecided = true;
    }

    /** Stands in for the consent dialogs: the user accepts. */
    public static void showServiceOptInDialogs(List<String> sdks, OnDataConsentOptInComplete callback) {
        serviceTermsOptIn(sdks);
        callback.onDialogComplete();
    }

    public static void showServiceOptInDialogs(OnDataConsentOptInComplete callback) {
        serviceTermsOptIn();
        callback.onDialogComplete();
    }
}
