/*
 * Runs one interstitial and one rewarded ad through the connector, printing the messages each ad
 * sent to Unity, then prints the SDK id recorded for the rewarded ad, sdkA.
 */
package com.sysafen.enhance.unityconnector;

import co.dorlerio.Enhance;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Acts as Unity's C# side: calls the connector's static methods, and prints each return value and
 * each message sent to Unity. The SDK stand-in's viewer watches the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityConnectorExample {
    private static final String TARGET = "EnhanceConnector";

    private static void printMessages() {
        for (String message : UnityPlayer.messages) {
            System.out.println("  message to Unity " + message);
        }
        // Clearing after printing keeps each batch to the messages sent since the previous print.
        UnityPlayer.messages.clear();
    }

    @Test
    public void run() {
        FGLUnityConnector.requestInterstitialEvents(TARGET);
        FGLUnityConnector.showInterstitialAd("DEFAULT");
        // The show methods return nothing, so the example prints its own line for each one.
        System.out.println("showInterstitialAd DEFAULT");
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);
        printMessages();

        FGLUnityConnector.showRewardedAd("PLACEMENT_NEUTRAL", TARGET);
        System.out.println("showRewardedAd PLACEMENT_NEUTRAL");
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 50);
        printMessages();

        System.out.println("getSdkIdForLastReward -> " + FGLUnityConnector.getSdkIdForLastReward());
    }
}
