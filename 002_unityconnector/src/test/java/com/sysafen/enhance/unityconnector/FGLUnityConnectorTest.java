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
}
