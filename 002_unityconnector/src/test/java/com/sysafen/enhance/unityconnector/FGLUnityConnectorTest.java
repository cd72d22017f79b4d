/*
 * Checks that each static method of FGLUnityConnector reaches the Enhance SDK and that SDK
 * callbacks come back as UnityPlayer messages, each written as the target name, a dot, and the
 * method name with its arguments. Enhance state and UnityPlayer.messages are both static, so every
 * test clears them first and then compares whole message or call lists in order. Ads are finished
 * with Enhance.watchAdToEnd or Enhance.closeAdEarly, and Android's notification manager and main
 * looper are driven through Robolectric shadows.
 */
package com.sysafen.enhance.unityconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import co.dorlerio.Enhance;

import com.sysafen.enhance.connector.FglEnhance;
import com.unity3d.player.UnityPlayer;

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

/** Calls the connector's static methods, as Unity's C# side does. */
@RunWith(RobolectricTestRunner.class)
public class FGLUnityConnectorTest {
    /**
     * Name of the Unity object that messages are addressed to; it prefixes every expected message.
     */
    private static final String TARGET = "EnhanceConnector";

    @Before
    public void freshStart() {
        Enhance.reset();
        // Enhance.reset does not touch messages sent to Unity, so they are cleared separately.
        UnityPlayer.messages.clear();
    }

    private static void assertMessages(String... messages) {
        assertEquals(Arrays.asList(messages), UnityPlayer.messages);
    }

    @Test
    public void interstitialIsShownAndReportsItsCompletion() {
        FGLUnityConnector.requestInterstitialEvents(TARGET);
        // The no-argument form is expected to check a default placement, which answers true while
        // nothing is on screen.
        assertTrue(FGLUnityConnector.isInterstitialReady());

        FGLUnityConnector.showInterstitialAd();
        // isFullscreenAdShowing is true while the interstitial is on screen and false again once
        // it ends.
        assertTrue(FGLUnityConnector.isFullscreenAdShowing());
        assertFalse(FGLUnityConnector.isInterstitialReady("DEFAULT"));
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);

        assertFalse(FGLUnityConnector.isFullscreenAdShowing());
        assertMessages(TARGET + ".EnhanceOnInterstitialCompleted()");
    }

    @Test
    public void callbackWithoutTargetSendsNothing() {
        // With a null target, the completion below sends no message to any Unity object.
        FGLUnityConnector.requestInterstitialEvents(null);
        FGLUnityConnector.showInterstitialAd("DEFAULT");
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);

        assertMessages();
    }

    @Test
    public void rewardedAdGrantsCoinsAndNamesItsSdk() {
        assertTrue(FGLUnityConnector.isRewardedAdReady());

        // The target goes with the show call here instead of being registered beforehand.
        FGLUnityConnector.showRewardedAd("PLACEMENT_NEUTRAL", TARGET);
        assertFalse(FGLUnityConnector.isRewardedAdReady("PLACEMENT_NEUTRAL"));
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 50);

        assertMessages(TARGET + ".EnhanceOnCoinsRewardGranted(50)");
        assertEquals("sdkA", FGLUnityConnector.getSdkIdForLastReward());
    }

    @Test
    public void rewardedAdReportsItemsDeclinesAndUnavailability() {
        FGLUnityConnector.showRewardedAd("PLACEMENT_NEUTRAL", TARGET);
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.ITEM, 50);
        FGLUnityConnector.showRewardedAd("PLACEMENT_NEUTRAL", TARGET);
        Enhance.closeAdEarly();
        // An empty placement fails the ready check, so the unavailable message follows at once.
        FGLUnityConnector.showRewardedAd("", TARGET);

        assertMessages(TARGET + ".EnhanceOnItemRewardGranted()", TARGET + ".EnhanceOnRewardDeclined()",
                TARGET + ".EnhanceOnRewardUnavailable()");
    }

    @Test
    public void bannersReachTheSdkWithPlacementAndPosition() {
        assertTrue(FGLUnityConnector.isBannerAdReady("home"));

        // A null placement is expected to become default, and the mixed-case Bottom to become
        // BOTTOM.
        FGLUnityConnector.showBannerAd(null, "Bottom");
        // A null position is expected to fall back to TOP.
        FGLUnityConnector.showBannerAd("home", null);
        FGLUnityConnector.hideBannerAd();

        assertEquals(Arrays.asList("showBannerAdWithPosition(default, BOTTOM)", "showBannerAdWithPosition(home, TOP)",
                "hideBannerAd()"), Enhance.calls);
    }

    @Test
    public void specialOfferStaysOnScreenUntilClosed() {
        assertTrue(FGLUnityConnector.isSpecialOfferReady("shop"));

        FGLUnityConnector.showSpecialOffer("shop");
        assertTrue(FGLUnityConnector.isFullscreenAdShowing());
        // Closing the offer early clears the screen and sends no message.
        Enhance.closeAdEarly();

        assertFalse(FGLUnityConnector.isFullscreenAdShowing());
    }

    @Test
    public void offerwallGrantsCurrencyOnlyWhenWatchedToEnd() {
        // The currency listener is set once with its target; the wall's show calls take none.
        FGLUnityConnector.setCurrencyCallback(TARGET);
        assertTrue(FGLUnityConnector.isOfferwallReady("wall"));

        FGLUnityConnector.showOfferwall("wall");
        Enhance.watchAdToEnd("sdkB", Enhance.RewardType.COINS, 30);
        FGLUnityConnector.showOfferwall("wall");
        // Closing the wall early grants no currency, so only the 30 is reported.
        Enhance.closeAdEarly();

        assertMessages(TARGET + ".EnhanceOnCurrencyReceived(30)");
    }

    private static void stockGems() {
        // Stocks the purchases object that reset has just replaced, so it must run inside each
        // test.
        Enhance.purchases.addProduct("gems_100", "$0.99", "100 Gems", "A pile of gems");
    }

    @Test
    public void storeShowsItsCatalogElseTheFallback() {
        // An empty catalog reports purchasing as unsupported.
        assertFalse(FGLUnityConnector.isPurchasingSupported());
        stockGems();
        assertTrue(FGLUnityConnector.isPurchasingSupported());

        assertEquals("$0.99", FGLUnityConnector.getPurchaseDisplayPrice("gems_100", "n/a"));
        assertEquals("n/a", FGLUnityConnector.getPurchaseDisplayPrice("unknown", "n/a"));
        // Title and description come from getDisplayTitle and getDisplayDescription, with the same
        // fallback rule as the price.
        assertEquals("100 Gems", FGLUnityConnector.getDisplayTitle("gems_100", "n/a"));
        assertEquals("n/a", FGLUnityConnector.getDisplayTitle("unknown", "n/a"));
        assertEquals("A pile of gems", FGLUnityConnector.getDisplayDescription("gems_100", "n/a"));
        assertEquals("n/a", FGLUnityConnector.getDisplayDescription("unknown", "n/a"));
    }

    @Test
    public void unpaidPurchaseFails() {
        stockGems();

        // Unpaid, the purchase reports failure to the target and leaves the product unowned.
        FGLUnityConnector.attemptPurchase("gems_100", TARGET);

        assertMessages(TARGET + ".EnhanceOnPurchaseFailed()");
        assertFalse(FGLUnityConnector.isPurchaseItemOwned("gems_100"));
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() {
        stockGems();
        Enhance.purchases.setPaid(true);

        FGLUnityConnector.attemptPurchase("gems_100", TARGET);
        assertTrue(FGLUnityConnector.isPurchaseItemOwned("gems_100"));
        assertEquals(1, FGLUnityConnector.getOwnedItemCount("gems_100"));
        // Consuming drops the count from 1 to 0, so the second consume fails.
        FGLUnityConnector.consumePurchase("gems_100", TARGET);
        assertEquals(0, FGLUnityConnector.getOwnedItemCount("gems_100"));
        FGLUnityConnector.consumePurchase("gems_100", TARGET);

        assertMessages(TARGET + ".EnhanceOnPurchaseSuccess()", TARGET + ".EnhanceOnConsumeSuccess()",
                TARGET + ".EnhanceOnConsumeFailed()");
    }

    @Test
    public void restoreSucceedsAtOnceAndManualRestoreAsksTheStore() {
        assertFalse(FGLUnityConnector.isRestoringPurchasesNeeded());

        FGLUnityConnector.restorePurchases(TARGET);
        // Manual restore fails while the catalog is empty and succeeds once a product is stocked;
        // its messages are named RestorePurchases, unlike the AIR extension's ManualRestore
        // events.
        FGLUnityConnector.manuallyRestorePurchases(TARGET);
        stockGems();
        FGLUnityConnector.manuallyRestorePurchases(TARGET);

        assertMessages(TARGET + ".EnhanceOnRestoreSuccess()", TARGET + ".EnhanceOnRestorePurchasesFailed()",
                TARGET + ".EnhanceOnRestorePurchasesSuccess()");
    }

    @Test
    public void analyticsCallsReachTheSdk() {
        // A null parameter key drops the pair, so this logs the bare event and the x is never
        // sent.
        FGLUnityConnector.logEvent("level_up", null, "x");
        FGLUnityConnector.logEvent("level_up", "level", "5");
        FGLUnityConnector.logMessage("info", "hello");
        FGLUnityConnector.setCurrentScreen("menu");
        FGLUnityConnector.setSdkValue("player", "tier", "gold");

        assertEquals(Arrays.asList("logEvent(level_up)", "logEvent(level_up, level, 5)", "logMessage(info, hello)",
                "setCurrentScreen(menu)", "setSdkValue(player, tier, gold)"), Enhance.calls);
    }

    @Test
    public void appConfigArrivesPackedInOneMessage() {
        FGLUnityConnector.requestAppConfig(TARGET);
        // Insertion order fixes the order of pairs in the packed message.
        Map<String, String> config = new LinkedHashMap<String, String>();
        config.put("difficulty", "hard");
        config.put("lives", "3");

        FglEnhance.receiveAppConfig(config);
        // An empty config gives a message with nothing between the parentheses.
        FglEnhance.receiveAppConfig(Collections.<String, String>emptyMap());

        // Each pair is packed as key{;;}value and pairs are joined with {##}, so two entries give
        // difficulty{;;}hard{##}lives{;;}3.
        assertMessages(TARGET + ".EnhanceOnAppConfigReceived(difficulty{;;}hard{##}lives{;;}3)",
                TARGET + ".EnhanceOnAppConfigReceived()");
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void notificationPermissionFollowsTheAppsSetting() {
        notifications().setNotificationsEnabled(true);
        // The answer follows whether notifications are enabled at the moment of each call, so
        // toggling between calls gives a grant, then a refusal.
        FGLUnityConnector.requestLocalNotificationsPermission(TARGET);
        notifications().setNotificationsEnabled(false);
        FGLUnityConnector.requestLocalNotificationsPermission(TARGET);

        assertMessages(TARGET + ".EnhanceOnLocalNotificationPermissionGranted()",
                TARGET + ".EnhanceOnLocalNotificationPermissionRefused()");
    }

    @Test
    public void localNotificationIsPostedAfterItsDelay() {
        // The 60-second delay becomes a 60,000 ms post on the main looper.
        FGLUnityConnector.enableLocalNotifications("Come back", "Your crops are ready", 60);

        // Advancing the clock 59 seconds leaves nothing posted; the extra second reaches 60 and
        // posts it.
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
        FGLUnityConnector.enableLocalNotifications("Come back", "Your crops are ready", 60);
        // Disabling removes the pending post before the looper runs, so nothing appears even after
        // 60 seconds.
        FGLUnityConnector.disableLocalNotifications();

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(notifications().getAllNotifications().isEmpty());
    }
}
