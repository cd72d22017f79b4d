package com.sysafen.enhance.unityconnector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import co.dorlerio.Enhance;

import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls the connector's static methods, as Unity's C# side does. */
@RunWith(RobolectricTestRunner.class)
public class FGLUnityConnectorTest {
    private static final String TARGET = "EnhanceConnector";

    @Before
    public void freshStart() {
        Enhance.reset();
        UnityPlayer.messages.clear();
    }

    private static void assertMessages(String... messages) {
        assertEquals(Arrays.asList(messages), UnityPlayer.messages);
    }

    @Test
    public void interstitialIsShownAndReportsItsCompletion() {
        FGLUnityConnector.requestInterstitialEvents(TARGET);
        assertTrue(FGLUnityConnector.isInterstitialReady());

        FGLUnityConnector.showInterstitialAd();
        assertTrue(FGLUnityConnector.isFullscreenAdShowing());
        assertFalse(FGLUnityConnector.isInterstitialReady("DEFAULT"));
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);

        assertFalse(FGLUnityConnector.isFullscreenAdShowing());
        assertMessages(TARGET + ".EnhanceOnInterstitialCompleted()");
    }

    @Test
    public void callbackWithoutTargetSendsNothing() {
        FGLUnityConnector.requestInterstitialEvents(null);
        FGLUnityConnector.showInterstitialAd("DEFAULT");
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);

        assertMessages();
    }

    @Test
    public void rewardedAdGrantsCoinsAndNamesItsSdk() {
        assertTrue(FGLUnityConnector.isRewardedAdReady());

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
        FGLUnityConnector.showRewardedAd("", TARGET);

        assertMessages(TARGET + ".EnhanceOnItemRewardGranted()", TARGET + ".EnhanceOnRewardDeclined()",
                TARGET + ".EnhanceOnRewardUnavailable()");
    }

    @Test
    public void bannersReachTheSdkWithPlacementAndPosition() {
        assertTrue(FGLUnityConnector.isBannerAdReady("home"));

        FGLUnityConnector.showBannerAd(null, "Bottom");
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
        Enhance.closeAdEarly();

        assertFalse(FGLUnityConnector.isFullscreenAdShowing());
    }

    @Test
    public void offerwallGrantsCurrencyOnlyWhenWatchedToEnd() {
        FGLUnityConnector.setCurrencyCallback(TARGET);
        assertTrue(FGLUnityConnector.isOfferwallReady("wall"));

        FGLUnityConnector.showOfferwall("wall");
        Enhance.watchAdToEnd("sdkB", Enhance.RewardType.COINS, 30);
        FGLUnityConnector.showOfferwall("wall");
        Enhance.closeAdEarly();

        assertMessages(TARGET + ".EnhanceOnCurrencyReceived(30)");
    }
}
