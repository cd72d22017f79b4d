/*
 * Checks, one feature per test, that each ActionScript function name reaches the Enhance SDK and
 * that its answers come back as return values or recorded status events. Every test starts from a
 * new context and a reset Enhance, because Enhance holds its state in static fields that would
 * otherwise carry over from the previous test. Recorded events and Enhance.calls are compared as
 * whole lists in order. Ads are finished through Enhance.watchAdToEnd or Enhance.closeAdEarly, and
 * Android's package and notification managers and main looper come from Robolectric shadows.
 */
package co.dorlerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.connector.FglEnhance;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** Calls the extension's functions by name, as ActionScript does, from the runtime's start. */
@RunWith(RobolectricTestRunner.class)
public class EnhanceAirExtensionTest {
    /**
     * Rebuilt before every test, so its recorded status events always start empty.
     */
    private FREContext context;

    @Before
    public void startExtension() {
        // Without this, an ad left on screen or a callback from an earlier test would change ready
        // answers and events here.
        Enhance.reset();
        FREExtension extension = new EnhanceAirExtension();
        extension.initialize();
        context = extension.createContext("");
    }

    private FREObject call(String function, FREObject... args) {
        // Looks the function up by the exact name ActionScript uses; a name the context does not
        // register gives null from the map and a NullPointerException here.
        return context.getFunctions().get(function).call(context, args);
    }

    private static FREObject text(String value) {
        return FREObject.newObject(value);
    }

    private void assertEvents(String... events) {
        // A whole-list compare, so an extra, missing or reordered event fails just as a wrong one
        // does.
        assertEquals(Arrays.asList(events), context.statusEvents);
    }

    @Test
    public void interstitialIsShownAndReportsItsCompletion() {
        // Registering first is what lets the completion further down become a status event.
        call("requestInterstitialEvents");
        assertTrue(call("isInterstitialReady", text("DEFAULT")).getAsBool());

        call("showInterstitialAd", text("DEFAULT"));
        // Enhance reports no full-screen ad as ready while one is on screen, so the same placement
        // now answers false.
        assertFalse(call("isInterstitialReady", text("DEFAULT")).getAsBool());
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);

        assertEvents("onInterstitialCompleted()");
        // With no placement argument the function is expected to return null instead of a Boolean
        // object.
        assertNull("no placement answers null", call("isInterstitialReady"));
    }

    @Test
    public void rewardedAdGrantsCoinsAndNamesItsSdk() {
        assertTrue(call("isRewardedAdReady", text("PLACEMENT_NEUTRAL")).getAsBool());

        call("showRewardedAd", text("PLACEMENT_NEUTRAL"));
        assertFalse(call("isRewardedAdReady", text("PLACEMENT_NEUTRAL")).getAsBool());
        // Ending a rewarded ad records sdkA as the last reward's SDK and grants 50 coins, reported
        // with the amount.
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 50);

        assertEvents("onCoinsRewardGranted(50)");
        assertEquals("sdkA", call("getSdkIdForLastReward").getAsString());
    }

    @Test
    public void rewardedAdReportsItemsDeclinesAndUnavailability() {
        call("showRewardedAd", text("PLACEMENT_NEUTRAL"));
        // Item rewards are reported without an amount, so this 50 does not appear in the event.
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.ITEM, 50);
        call("showRewardedAd", text("PLACEMENT_NEUTRAL"));
        // Closing a rewarded ad early declines the reward instead of granting it.
        Enhance.closeAdEarly();
        // An empty placement fails Enhance's ready check, so the unavailable callback fires at
        // once and no ad goes on screen.
        call("showRewardedAd", text(""));

        assertEvents("onItemRewardGranted()", "onRewardDeclined()", "onRewardUnavailable()");
    }

    @Test
    public void bannersReachTheSdkWithPlacementAndPosition() {
        // Banner readiness only needs a non-empty placement; an ad on screen does not block it.
        assertTrue(call("isBannerAdReady", text("home")).getAsBool());

        // The lowercase position text is expected to arrive as the Position constant, BOTTOM here
        // and TOP next.
        call("showBannerAdWithPosition", text("home"), text("bottom"));
        call("showBannerAdWithPosition", text("home"), text("top"));
        // The four numbers are expected to reach the SDK in the order given, as the last expected
        // line shows.
        call("showBannerAdWithRect", text("home"), FREObject.newObject(0), FREObject.newObject(100),
                FREObject.newObject(320), FREObject.newObject(50));
        call("hideBannerAd");

        assertEquals(Arrays.asList("showBannerAdWithPosition(home, BOTTOM)", "showBannerAdWithPosition(home, TOP)",
                "showBannerAdWithRect(home, 0, 100, 320, 50)", "hideBannerAd()"), Enhance.calls);
    }

    @Test
    public void specialOfferStaysOnScreenUntilClosed() {
        assertTrue(call("isSpecialOfferReady", text("shop")).getAsBool());

        call("showSpecialOffer", text("shop"));
        // The offer on screen blocks every full-screen ready check until it closes.
        assertFalse(call("isSpecialOfferReady", text("shop")).getAsBool());
        // Closing early clears the ad on screen without any callback, so the offer is ready again.
        Enhance.closeAdEarly();

        assertTrue(call("isSpecialOfferReady", text("shop")).getAsBool());
    }

    @Test
    public void offerwallGrantsCurrencyOnlyWhenWatchedToEnd() {
        // Registers the currency listener; without one an offerwall that ends raises nothing.
        call("setCurrencyCallback");
        assertTrue(call("isOfferwallReady", text("wall")).getAsBool());

        call("showOfferwall", text("wall"));
        // The 30 arrives as the currency amount; the sdkB id is only recorded for rewarded ads.
        Enhance.watchAdToEnd("sdkB", Enhance.RewardType.COINS, 30);
        call("showOfferwall", text("wall"));
        // Closing the wall early grants no currency, so the event list holds only the 30.
        Enhance.closeAdEarly();

        assertEvents("onCurrencyReceived(30)");
    }

    private static void stockGems() {
        // Stocks the purchases object that reset has just replaced, so it must run inside each
        // test.
        Enhance.purchases.addProduct("gems_100", "$0.99", "100 Gems", "A pile of gems");
    }

    @Test
    public void storeShowsItsCatalogElseTheFallback() {
        // An empty catalog reports purchasing as unsupported; one stocked product turns it on.
        assertFalse(call("isPurchasingSupported").getAsBool());
        stockGems();
        assertTrue(call("isPurchasingSupported").getAsBool());

        // Each display getter returns the product's text for a known id and the caller's fallback
        // for an unknown one.
        assertEquals("$0.99", call("getPurchaseDisplayPrice", text("gems_100"), text("n/a")).getAsString());
        assertEquals("n/a", call("getPurchaseDisplayPrice", text("unknown"), text("n/a")).getAsString());
        assertEquals("100 Gems", call("getPurchaseDisplayTitle", text("gems_100"), text("n/a")).getAsString());
        assertEquals("n/a", call("getPurchaseDisplayTitle", text("unknown"), text("n/a")).getAsString());
        assertEquals("A pile of gems", call("getPurchaseDisplayDescription", text("gems_100"), text("n/a")).getAsString());
        assertEquals("n/a", call("getPurchaseDisplayDescription", text("unknown"), text("n/a")).getAsString());
    }

    @Test
    public void unpaidOrArgumentlessPurchaseFails() {
        stockGems();

        // Without setPaid(true) the purchase fails even though the product is stocked.
        call("attemptPurchase", text("gems_100"));
        call("attemptPurchase");
        // Calls with no product id report failure instead of throwing.
        call("consumePurchase");

        assertEvents("onPurchaseFailed()", "onPurchaseFailed()", "onConsumeFailed()");
        assertFalse(call("isPurchaseItemOwned", text("gems_100")).getAsBool());
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() {
        stockGems();
        // Marks purchases as paid, so the attempt below succeeds.
        Enhance.purchases.setPaid(true);

        call("attemptPurchase", text("gems_100"));
        assertTrue(call("isPurchaseItemOwned", text("gems_100")).getAsBool());
        assertEquals(1, call("getOwnedPurchaseItemCount", text("gems_100")).getAsInt());
        // Consuming drops the owned count from 1 to 0, so the second consume finds nothing and
        // fails.
        call("consumePurchase", text("gems_100"));
        assertEquals(0, call("getOwnedPurchaseItemCount", text("gems_100")).getAsInt());
        call("consumePurchase", text("gems_100"));

        assertEvents("onPurchaseSuccess()", "onConsumeSuccess()", "onConsumeFailed()");
    }

    @Test
    public void restoreSucceedsAtOnceAndManualRestoreAsksTheStore() {
        // With nothing bought, restoring is not needed.
        assertFalse(call("isRestoringNeeded").getAsBool());

        // Plain restore succeeds even with an empty catalog, while manual restore fails until a
        // product is stocked.
        call("restorePurchases");
        call("manuallyRestorePurchases");
        stockGems();
        call("manuallyRestorePurchases");

        assertEvents("onRestoreSuccess()", "onManualRestoreFailed()", "onManualRestoreSuccess()");
    }

    @Test
    public void analyticsCallsReachTheSdk() {
        call("logEvent", text("level_up"));
        call("logEvent", text("level_up"), text("level"), text("5"));
        // The JSON object text becomes a map, which keep writes through its toString as {level=5}.
        call("logEventWithParameters", text("level_up"), text("{\"level\":\"5\"}"));
        // Text that is not JSON makes no SDK call at all, which is why the expected list holds one
        // logEventWithParameters.
        call("logEventWithParameters", text("level_up"), text("not json"));
        // The price goes through as the double 0.99 and the extra-data JSON as a map.
        call("logPurchaseEvent", text("gems_100"), text("USD"), FREObject.newObject(0.99), text("{\"source\":\"shop\"}"));
        call("logMessage", text("info"), text("hello"));
        call("setCurrentScreen", text("menu"));
        call("setSdkValue", text("player"), text("tier"), text("gold"));

        assertEquals(Arrays.asList("logEvent(level_up)", "logEvent(level_up, level, 5)",
                "logEventWithParameters(level_up, {level=5})", "logPurchaseEvent(gems_100, USD, 0.99, {source=shop})",
                "logMessage(info, hello)", "setCurrentScreen(menu)", "setSdkValue(player, tier, gold)"), Enhance.calls);
    }

    @Test
    public void appInfoComesFromTheRunningApp() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        // Installs package info for the test app's own package so the version functions have
        // something to read, then sets the installer name that getMarket reports.
        info.packageName = app.getPackageName();
        info.versionName = "2.3";
        info.versionCode = 23;
        shadowOf(app.getPackageManager()).installPackage(info);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");

        assertEquals("2.3", call("getAppVersionName").getAsString());
        assertEquals(23, call("getAppVersionCode").getAsInt());
        assertEquals("com.android.vending", call("getMarket").getAsString());
    }

    @Test
    public void configVariablesComeFromTheConfigReceived() {
        // isEnhanced stays false until a config has been received.
        assertFalse(call("isEnhanced").getAsBool());

        FglEnhance.receiveAppConfig(Collections.singletonMap("difficulty", "hard"));

        assertTrue(call("isEnhanced").getAsBool());
        assertEquals("hard", call("getConfigVariable", text("difficulty")).getAsString());
        // An unknown variable still returns an object, but its text is null.
        assertNull(call("getConfigVariable", text("unknown")).getAsString());
    }

    @Test
    public void appConfigArrivesAsJsonObject() {
        call("requestAppConfig");
        // A LinkedHashMap keeps insertion order, so the JSON text lists difficulty before lives
        // and the string compare is stable.
        Map<String, String> config = new LinkedHashMap<String, String>();
        config.put("difficulty", "hard");
        config.put("lives", "3");

        FglEnhance.receiveAppConfig(config);

        assertEvents("onAppConfigReceived({\"difficulty\":\"hard\",\"lives\":\"3\"})");
    }

    private static ShadowNotificationManager notifications() {
        // Robolectric's shadow of the app's notification manager, used to switch notifications on
        // or off and to read what was posted.
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationPermissionFollowsTheAppsSetting() {
        notifications().setNotificationsEnabled(true);
        // The answer follows whether notifications are enabled at the moment of each call, so
        // toggling between calls gives one grant, then one refusal.
        call("requestLocalNotificationPermission");
        notifications().setNotificationsEnabled(false);
        call("requestLocalNotificationPermission");

        assertEvents("onLocalNotificationPermissionGranted()", "onLocalNotificationPermissionRefused()");
    }

    @Test
    public void localNotificationIsPostedAfterItsDelay() {
        // The 60-second delay becomes a 60,000 ms post on the main looper.
        call("enableLocalNotification", text("Come back"), text("Your crops are ready"), FREObject.newObject(60));

        // Advancing the looper clock 59 seconds leaves nothing posted; one more second reaches the
        // 60 second mark and runs the post.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertTrue(notifications().getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        List<Notification> posted = notifications().getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Come back", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Your crops are ready", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void disabledNotificationIsNeverPosted() {
        call("enableLocalNotification", text("Come back"), text("Your crops are ready"), FREObject.newObject(60));
        // Disabling removes the pending post and cancels the notification, so nothing appears even
        // after the full 60 seconds.
        call("disableLocalNotification");

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }

    @Test
    public void consentIsRequiredUntilTheUserOptsIn() {
        // Before any choice, opt-in is reported as required; after opting in it is not.
        call("requiresDataConsentOptIn");
        call("serviceTermsOptIn");
        call("requiresDataConsentOptIn");

        assertEvents("onServiceOptInRequired()", "onServiceOptInNotRequired()");
    }

    @Test
    public void consentChoicesReachTheSdk() {
        // Opting out also counts as a decision, so the check right after reports opt-in as not
        // required.
        call("serviceTermsOptOut");
        call("requiresDataConsentOptIn");
        // The comma-separated text is expected to reach the SDK as the list [sdkA, sdkB].
        call("serviceTermsOptIn", text("sdkA,sdkB"));
        // Each dialog call opts in, with the given list or with none, and then reports completion.
        call("showServiceOptInDialogs", text("sdkA"));
        call("showServiceOptInDialogs");

        assertEvents("onServiceOptInNotRequired()", "onDialogComplete()", "onDialogComplete()");
        assertEquals(Arrays.asList("serviceTermsOptOut()", "serviceTermsOptIn([sdkA, sdkB])", "serviceTermsOptIn([sdkA])",
                "serviceTermsOptIn()"), Enhance.calls);
    }
}
