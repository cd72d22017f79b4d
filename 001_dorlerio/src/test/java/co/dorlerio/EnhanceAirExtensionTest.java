package co.dorlerio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREObject;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Calls the extension's functions by name, as ActionScript does, from the runtime's start. */
@RunWith(RobolectricTestRunner.class)
public class EnhanceAirExtensionTest {
    private FREContext context;

    @Before
    public void startExtension() {
        Enhance.reset();
        FREExtension extension = new EnhanceAirExtension();
        extension.initialize();
        context = extension.createContext("");
    }

    private FREObject call(String function, FREObject... args) {
        return context.getFunctions().get(function).call(context, args);
    }

    private static FREObject text(String value) {
        return FREObject.newObject(value);
    }

    private void assertEvents(String... events) {
        assertEquals(Arrays.asList(events), context.statusEvents);
    }

    @Test
    public void interstitialIsShownAndReportsItsCompletion() {
        call("requestInterstitialEvents");
        assertTrue(call("isInterstitialReady", text("DEFAULT")).getAsBool());

        call("showInterstitialAd", text("DEFAULT"));
        assertFalse(call("isInterstitialReady", text("DEFAULT")).getAsBool());
        Enhance.watchAdToEnd("sdkA", Enhance.RewardType.COINS, 0);

        assertEvents("onInterstitialCompleted()");
        assertNull("no placement answers null", call("isInterstitialReady"));
    }
}
