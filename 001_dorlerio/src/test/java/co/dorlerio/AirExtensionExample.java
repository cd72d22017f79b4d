/*
 * Runs one interstitial and one rewarded ad through the extension in a single pass, printing what
 * each function returns and the status events each ad raised, with Enhance.watchAdToEnd ending
 * each ad.
 */
package co.dorlerio;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Acts as the AIR runtime: starts the extension, calls its functions by name as ActionScript does,
 * and prints each return value and each status event. The SDK stand-in's viewer watches the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class AirExtensionExample {
    private FREContext context;

    private void call(String function, FREObject... args) {
        FREObject result = context.getFunctions().get(function).call(context, args);
        // The show functions return nothing, so they print as null instead of failing on
        // getAsString.
        System.out.println(function + " -> " + (result == null ? "null" : result.getAsString()));
    }

    private void printEvents() {
        for (String event : context.statusEvents) {
            System.out.println("  status event " + event);
        }
        // Clearing after printing keeps each batch to the events raised since the previous print.
        context.statusEvents.clear();
    }

    @Test
    public void run() {
        FREExtension extension = new EnhanceAirExtension();
        extension.initialize();
        context = extension.createContext("");

        call("requestInterstitialEvents");
        call("showInterstitialAd", FREObject.newObject("DEFAULT"));
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);
        printEvents();

        call("showRewardedAd", FREObject.newObject("PLACEMENT_NEUTRAL"));
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 50);
        printEvents();

        // Prints sdkA, the SDK id passed to the rewarded ad's watchAdToEnd above.
        call("getSdkIdForLastReward");
        extension.dispose();
    }
}
