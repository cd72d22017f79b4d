/*
 * Connects an AIR native extension to the Enhance, FglEnhance and FglEnhancePlus Java APIs for
 * ads, analytics, local notifications, in-app purchases and data consent. The AIR runtime calls
 * getFunctions to get a table from ActionScript-visible names to FREFunction objects. Each
 * ActionScript call then lands in one inner class, which reads its FREObject arguments as strings,
 * ints or doubles and forwards them. Queries answer at once by wrapping the Java result with
 * FREObject.newObject. Asynchronous outcomes come back through callbacks that call
 * dispatchStatusEventAsync on this context, with an event code and a string level used as the
 * payload. Exceptions caught inside a function are logged under TAG and become a null return; for
 * purchase, consume and manual restore they also become a failure event.
 */
package co.dorlerio;

import android.annotation.SuppressLint;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.sysafen.enhance.connector.FglEnhance;
import com.sysafen.enhance.connector.FglEnhancePlus;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Holds no fields of its own, and all callbacks dispatch through this instance. Events therefore
 * reach the ActionScript ExtensionContext that owns it. The function table is rebuilt on every
 * getFunctions call.
 */
public class EnhanceAirExtensionContext extends FREContext {
    /**
     * Log tag shared by every function and callback here, so all extension output can be filtered
     * from logcat by one string.
     */
    public static final String TAG = "FGLSDK::EnhanceAirExtensionContext";

    public EnhanceAirExtensionContext() {
    }

    /**
     * Nothing is released here. Callbacks handed to the Java APIs are anonymous inner objects, and
     * each keeps a reference to this context.
     */
    @Override
    public void dispose() {
    }

    /**
     * Called by the AIR runtime to learn which native functions ActionScript may invoke. The
     * string keys are the names passed to ExtensionContext.call, so renaming a key breaks the
     * matching ActionScript call with no compile error here. A fresh map with fresh function
     * objects is returned each time; the functions hold no state, so recreating them changes
     * nothing.
     */
    @Override
    public Map<String, FREFunction> getFunctions() {

        Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();

        Log.d(TAG, "getFunctions");

        // Ad functions. Readiness checks return a Boolean, show calls take a placement string as
        // their first argument, and the interstitial and rewarded flows report through status
        // events.
        functionMap.put("requestInterstitialEvents", new EnhanceFRERequestInterstitialEvents());
        functionMap.put("isInterstitialReady", new EnhanceFREIsInterstitialReady());
        functionMap.put("showInterstitialAd", new EnhanceFREShowInterstitialAd());
        functionMap.put("isRewardedAdReady", new EnhanceFREIsRewardedAdReady());
        functionMap.put("showRewardedAd", new EnhanceFREShowRewardedAd());
        functionMap.put("isBannerAdReady", new EnhanceFREIsBannerAdReady());
        functionMap.put("showBannerAdWithPosition", new EnhanceFREShowBannerAdWithPosition());
        functionMap.put("showBannerAdWithRect", new EnhanceFREShowBannerAdWithRect());
        functionMap.put("hideBannerAd", new EnhanceFREHideBannerAd());
        functionMap.put("isSpecialOfferReady", new EnhanceFREIsSpecialOfferReady());
        functionMap.put("showSpecialOffer", new EnhanceFREShowSpecialOffer());
        functionMap.put("isOfferwallReady", new EnhanceFREIsOfferwallReady());
        functionMap.put("showOfferwall", new EnhanceFREShowOfferwall());
        functionMap.put("logEvent", new EnhanceFRELogEvent());
        functionMap.put("logMessage", new EnhanceFRELogMessage());
        functionMap.put("getAppVersionName", new EnhanceFREGetAppVersionName());
        functionMap.put("getAppVersionCode", new EnhanceFREGetAppVersionCode());
        functionMap.put("getMarket", new EnhanceFREGetMarket());
        functionMap.put("getConfigVariable", new EnhanceFREGetConfigVariable());

        // Local notification functions. The permission request answers through status events
        // rather than a return value.
        functionMap.put("requestLocalNotificationPermission", new EnhanceFRERequestLocalNotificationPermission());
        functionMap.put("enableLocalNotification", new EnhanceFREEnableLocalNotification());
        functionMap.put("disableLocalNotification", new EnhanceFREDisableLocalNotification());

        // Analytics helpers forwarded to FglEnhancePlus, each reading all its arguments as
        // strings.
        functionMap.put("setSdkValue", new EnhanceFRESetSdkValue());
        functionMap.put("setCurrentScreen", new EnhanceFRESetCurrentScreen());

        functionMap.put("getSdkIdForLastReward", new EnhanceFREGetSdkIdForLastReward());

        // Purchase functions. The display getters take an item plus a fallback string, and
        // purchase, consume and restore report completion through status events.
        functionMap.put("isPurchasingSupported", new EnhanceFREIsPurchasingSupported());
        functionMap.put("attemptPurchase", new EnhanceFREAttemptPurchase());
        functionMap.put("consumePurchase", new EnhanceFREConsumePurchase());
        functionMap.put("getPurchaseDisplayPrice", new EnhanceFREGetPurchaseDisplayPrice());
        functionMap.put("isPurchaseItemOwned", new EnhanceFREIsPurchaseItemOwned());
        functionMap.put("getOwnedPurchaseItemCount", new EnhanceFREGetOwnedPurchaseItemCount());
        functionMap.put("isRestoringNeeded", new EnhanceFREIsRestoringNeeded());
        functionMap.put("restorePurchases", new EnhanceFRERestorePurchases());

        functionMap.put("requestAppConfig", new EnhanceFRERequestAppConfig());
        functionMap.put("setCurrencyCallback", new EnhanceFRESetCurrencyCallback());
        functionMap.put("manuallyRestorePurchases", new EnhanceFREManuallyRestorePurchases());
        functionMap.put("getPurchaseDisplayTitle", new EnhanceFREGetPurchaseDisplayTitle());
        functionMap.put("getPurchaseDisplayDescription", new EnhanceFREGetPurchaseDisplayDescription());
        functionMap.put("isEnhanced", new EnhanceFREIsEnhanced());

        functionMap.put("logEventWithParameters", new EnhanceFRELogEventWithParameters());
        functionMap.put("logPurchaseEvent", new EnhanceFRELogPurchaseEvent());

        // Data consent functions. For the opt-in and dialog calls, the optional first argument is
        // a comma-separated list of SDK names.
        functionMap.put("requiresDataConsentOptIn", new EnhanceFRERequiresDataConsentOptIn());
        functionMap.put("serviceTermsOptIn", new EnhanceFREServiceTermsOptIn());
        functionMap.put("showServiceOptInDialogs", new EnhanceFREShowServiceOptInDialogs());
        functionMap.put("serviceTermsOptOut", new EnhanceFREServiceTermsOptOut());

        return functionMap;
    }

    /**
     * Registers the interstitial completion callback. ActionScript must call this before it can
     * receive onInterstitialCompleted, since no other function here installs that callback.
     */
    public class EnhanceFRERequestInterstitialEvents implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Log.d(TAG, "requestInterstitialEvents");
                // The anonymous callback is an inner object of this context. Its
                // dispatchStatusEventAsync call therefore goes to the enclosing context, not to
                // the context parameter of call.
                FglEnhance.setInterstitialCallback(new FglEnhance.InterstitialCallback() {
                    @Override
                    public void onInterstitialCompleted() {
                        // Dispatched with an empty level because completion carries no data, so
                        // the ActionScript listener tells events apart by code alone.
                        dispatchStatusEventAsync("onInterstitialCompleted", "");
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFRERequestInterstitialEvents:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Registers the currency callback through Enhance. Each grant becomes an onCurrencyReceived
     * event whose level is the amount in decimal: a grant of 250 arrives as the string "250", and
     * ActionScript must parse it back to a number.
     */
    public class EnhanceFRESetCurrencyCallback implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Log.d(TAG, "setCurrencyCallback");

                Enhance.setReceivedCurrencyCallback(new Enhance.CurrencyCallback() {
                    @Override
                    public void onCurrencyGranted(int currencyAmount) {
                        dispatchStatusEventAsync("onCurrencyReceived", Integer.toString(currencyAmount));
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFRESetCurrencyCallback:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns a Boolean FREObject from Enhance.isInterstitialReady for the given placement. With
     * no argument or a non-string argument, the array access or getAsString throws, and the caller
     * gets null instead of false.
     */
    public class EnhanceFREIsInterstitialReady implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                return FREObject.newObject(Enhance.isInterstitialReady(strPlacementType));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsInterstitialAdReady:" + e.toString());
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Shows an interstitial for the placement in the first argument and returns null. Completion
     * arrives through the callback installed by requestInterstitialEvents.
     */
    public class EnhanceFREShowInterstitialAd implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                Log.d(TAG, "showInterstitialAd");
                Enhance.showInterstitialAd(strPlacementType);
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowInterstitialAd:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Returns a Boolean FREObject for rewarded-ad readiness at the placement, or null when the
     * argument cannot be read.
     */
    public class EnhanceFREIsRewardedAdReady implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                return FREObject.newObject(Enhance.isRewardedAdReady(strPlacementType));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsRewardedAdReady:" + e.toString());
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Starts a rewarded ad for the placement and returns null at once. The outcome arrives later
     * through the callback below, mapped onto status events, so ActionScript must listen for each
     * of those codes.
     */
    public class EnhanceFREShowRewardedAd implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();

                Log.d(TAG, "showRewardedAd");
                // The placement string is passed after the callback here, unlike the other show
                // calls where it is the only argument.
                Enhance.showRewardedAd(new Enhance.RewardCallback() {
                    @Override
                    public void onRewardGranted(int rewardValue, Enhance.RewardType rewardType) {
                        Log.i(TAG, "onRewardGranted");
                        // Coin rewards carry their amount as the level, so 10 coins dispatches
                        // onCoinsRewardGranted with "10". Every other reward type becomes
                        // onItemRewardGranted with an empty level, so the value is not passed on
                        // for items.
                        if (rewardType == Enhance.RewardType.COINS) {
                            dispatchStatusEventAsync("onCoinsRewardGranted", Integer.toString(rewardValue));
                        } else {
                            dispatchStatusEventAsync("onItemRewardGranted", "");
                        }
                    }

                    @Override
                    public void onRewardDeclined() {
                        Log.i(TAG, "onRewardDeclined");
                        // Declined and unavailable use separate codes, so the game can tell a
                        // skipped ad from one that could not play.
                        dispatchStatusEventAsync("onRewardDeclined", "");
                    }

                    @Override
                    public void onRewardUnavailable() {
                        Log.i(TAG, "onRewardUnavailable");
                        dispatchStatusEventAsync("onRewardUnavailable", "");
                    }
                }, strPlacementType);

            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowRewardedAd:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns a Boolean FREObject for banner readiness at the given placement, or null if the
     * argument cannot be read.
     */
    @SuppressLint("DefaultLocale")
    public class EnhanceFREIsBannerAdReady implements FREFunction {
        @SuppressLint("DefaultLocale")
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                return FREObject.newObject(Enhance.isBannerAdReady(strPlacementType));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsBannerAdReady:" + e.toString());
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Shows a banner for a placement at the top or bottom edge, chosen by the second argument.
     */
    @SuppressLint("DefaultLocale")
    public class EnhanceFREShowBannerAdWithPosition implements FREFunction {
        @SuppressLint("DefaultLocale")
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                // Upper-casing with the default locale lets "bottom" and "Bottom" both match. A
                // null second argument throws here, is logged, and no banner is shown.
                String strPosition = passedArgs[1].getAsString().toUpperCase();

                Log.d(TAG, "showBannerAdWithPosition");
                // Only BOTTOM is recognised. Any other text, including an empty string or a
                // misspelling, places the banner at the TOP.
                Enhance.showBannerAdWithPosition(strPlacementType, strPosition.equals("BOTTOM") ? Enhance.Position.BOTTOM : Enhance.Position.TOP);
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowBannerAdWithPosition:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Shows a banner inside a caller-given rectangle by passing four integer arguments, in order,
     * to FglEnhance.showBannerAdWithRect. Fewer than five arguments, or non-integer values, throw,
     * and the error is only logged.
     */
    public class EnhanceFREShowBannerAdWithRect implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Log.d(TAG, "showBannerAdWithRect");
                String strPlacementType = passedArgs[0].getAsString();
                FglEnhance.showBannerAdWithRect(strPlacementType, passedArgs[1].getAsInt(), passedArgs[2].getAsInt(), passedArgs[3].getAsInt(), passedArgs[4].getAsInt());
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowBannerAdWithRect:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Hides the current banner. It reads no arguments, so any passed are ignored.
     */
    public class EnhanceFREHideBannerAd implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Log.d(TAG, "hideBannerAd");
                Enhance.hideBannerAd();
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREHideBannerAd:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Returns a Boolean FREObject for special-offer readiness at the placement, or null when the
     * argument cannot be read.
     */
    public class EnhanceFREIsSpecialOfferReady implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                return FREObject.newObject(Enhance.isSpecialOfferReady(strPlacementType));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsSpecialOfferReady:" + e.toString());
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Shows the special offer for the placement and returns null. Failures are logged without a
     * stack trace.
     */
    public class EnhanceFREShowSpecialOffer implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                Log.d(TAG, "showSpecialOffer");
                Enhance.showSpecialOffer(strPlacementType);
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowSpecialOffer:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Returns a Boolean FREObject for offerwall readiness at the placement, or null when the
     * argument cannot be read.
     */
    public class EnhanceFREIsOfferwallReady implements FREFunction {

        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                return FREObject.newObject(Enhance.isOfferwallReady(strPlacementType));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsOfferwallReady:" + e.toString());
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Shows the offerwall for the placement and returns null. Nothing is reported back to
     * ActionScript.
     */
    public class EnhanceFREShowOfferwall implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                String strPlacementType = passedArgs[0].getAsString();
                Log.d(TAG, "showOfferwall");
                Enhance.showOfferwall(strPlacementType);
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowOfferwall:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Logs an analytics event with an optional single key and value. Each argument is read in its
     * own try block, so a missing or unreadable argument becomes null without stopping the others
     * from being read.
     */
    public class EnhanceFRELogEvent implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            String eventType = null;
            String eventParamKey = null;
            String eventParamValue = null;

            try {
                eventType = passedArgs[0].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            // try to check for the other params too...
            try {
                eventParamKey = passedArgs[1].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            try {
                eventParamValue = passedArgs[2].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            // With no readable event name, nothing is logged and no error is reported.
            try {
                if(eventType != null) {
                    Log.d(TAG, "logEvent");

                    // The key decides the overload. ("start") calls logEvent("start"), and
                    // ("buy","item","sword") calls the three-argument form. ("buy","item") also
                    // calls the three-argument form, passing a null value.
                    if (eventParamKey != null) {
                        Enhance.logEvent(eventType, eventParamKey, eventParamValue);
                    } else {
                        Enhance.logEvent(eventType);
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREShowInterstitialAd:" + e.toString());
            }
            return null;
        }
    }

    /**
     * Logs an event with many parameters, given as a JSON object string whose keys and values
     * become a String map.
     */
    public class EnhanceFRELogEventWithParameters implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {

            String eventType = null;
            String eventParamJson = null;
            // try to check for the mandatory params first
            try {
                eventType = passedArgs[0].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            try {
                eventParamJson = passedArgs[1].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            // Filled inside the try block below. If reading fails partway through, the partial map
            // is discarded along with the event.
            Map<String, String> params = new HashMap<String, String>();

            try {
                // The whole parse-and-log sequence shares one try block. A missing or malformed
                // parameter string, or any key whose value cannot be read, means no event is
                // logged at all, and the error is logged instead. Example: ("level_up",
                // "{\"level\":\"5\"}") logs level_up with {level=5}.
                JSONObject jsonObj = new JSONObject(eventParamJson);
                Iterator<String> keys = jsonObj.keys();

                while (keys.hasNext() ) {
                    String jsonKey = keys.next();
                    String jsonValue = jsonObj.getString(jsonKey);
                    params.put(jsonKey, jsonValue);
                }

                // Call the Enhance method with the map of parameters
                Enhance.logEventWithParameters(eventType, params);

            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFRELogEventWithParameters:" + e.toString(), e);
            }
            return null;
        }
    }

    /**
     * Logs a purchase from a product id, currency code, price and a JSON object of extra string
     * data. The first three are read independently, so a missing one becomes null, or 0.0 for the
     * price.
     */
    public class EnhanceFRELogPurchaseEvent implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {

            String productId = null;
            String currencyCode = null;
            String extraDataJson = null;
            // Stays 0.0 when the third argument is missing or not a number. The event is still
            // sent with that price if the extra data parses.
            double price = 0.0;

            // Extract parameters
            try {
                productId = passedArgs[0].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            try {
                currencyCode = passedArgs[1].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            try {
                price = passedArgs[2].getAsDouble();
            } catch (Exception e) {
                // ignore exception, leave as 0.0
            }

            try {
                extraDataJson = passedArgs[3].getAsString();
            } catch (Exception e) {
                // ignore exception, leave as null
            }

            HashMap<String, String> params = new HashMap<>();

            try {
                // The purchase event is sent only after the extra-data JSON parses. Without a
                // readable fourth argument, the event is not sent, even when product, currency
                // and price are all valid, and the error is logged instead.
                JSONObject jsonObj = new JSONObject(extraDataJson);
                Iterator<String> keys = jsonObj.keys();

                while (keys.hasNext() ) {
                    String jsonKey = keys.next();
                    String jsonValue = jsonObj.getString(jsonKey);
                    params.put(jsonKey, jsonValue);
                }

                // "{}" is the smallest fourth argument that lets the event through, and it sends
                // an empty parameter map.
                Enhance.logPurchaseEvent(productId, currencyCode, price, params);

            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFRELogPurchaseEvent:" + e.toString(), e);
            }
            return null;
        }
    }

    /**
     * Forwards two string arguments to FglEnhancePlus.logMessage in order. Any failure is logged
     * here with the stack trace attached.
     */
    public class EnhanceFRELogMessage implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FglEnhancePlus.logMessage(passedArgs[0].getAsString(), passedArgs[1].getAsString());
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFRELogMessage:" + e.toString(), e);
            }
            return null;
        }
    }

    /**
     * Returns the app version name from FglEnhancePlus wrapped as an FREObject, or null if the
     * call throws.
     */
    public class EnhanceFREGetAppVersionName implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(FglEnhancePlus.getAppVersionName());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetAppVersionName:" + e.toString(), e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Returns the app version code from FglEnhancePlus wrapped as an FREObject, or null if the
     * call throws.
     */
    public class EnhanceFREGetAppVersionCode implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(FglEnhancePlus.getAppVersionCode());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetAppVersionCode:" + e.toString(), e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Returns the market value from FglEnhancePlus wrapped as an FREObject, or null if the call
     * throws.
     */
    public class EnhanceFREGetMarket implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(FglEnhancePlus.getMarket());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetMarket:" + e.toString(), e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Looks up a configuration value by key through FglEnhancePlus and returns it wrapped as an
     * FREObject.
     */
    public class EnhanceFREGetConfigVariable implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freCfgKey = passedArgs[0];
                // A null first argument is passed on as a null key instead of failing here. An
                // empty argument array still throws, so the caller gets null.
                String cfgKey = freCfgKey != null ? freCfgKey.getAsString() : null;
                return FREObject.newObject(FglEnhancePlus.getConfigVariable(cfgKey));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetConfigVariable:" + e.toString(), e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Passes three string arguments to FglEnhancePlus.setSdkValue in their given order. All three
     * must be present and readable, or nothing is set.
     */
    public class EnhanceFRESetSdkValue implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FglEnhancePlus.setSdkValue(passedArgs[0].getAsString(), passedArgs[1].getAsString(), passedArgs[2].getAsString());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFRESetSdkValue:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Forwards the first argument as the current screen name to FglEnhancePlus. A missing argument
     * is logged and nothing is set.
     */
    public class EnhanceFRESetCurrentScreen implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FglEnhancePlus.setCurrentScreen(passedArgs[0].getAsString());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFRESetCurrentScreen:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Asks for local notification permission and returns null at once. The answer comes back later
     * as onLocalNotificationPermissionGranted or onLocalNotificationPermissionRefused.
     */
    public class EnhanceFRERequestLocalNotificationPermission implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Enhance.requestLocalNotificationPermission(new Enhance.PermissionCallback() {
                    @Override
                    public void onPermissionGranted() {
                        Log.i(TAG, "onLocalNotificationsPermissionGranted");
                        dispatchStatusEventAsync("onLocalNotificationPermissionGranted", "");
                    }

                    @Override
                    public void onPermissionRefused() {
                        Log.i(TAG, "onLocalNotificationsPermissionRefused");
                        dispatchStatusEventAsync("onLocalNotificationPermissionRefused", "");
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFRERequestLocalNotificationsPermission:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Schedules a local notification from two strings and an integer, read in that order and
     * passed straight to Enhance.enableLocalNotification. If the third argument cannot be read as
     * an int, getAsInt throws and nothing is scheduled.
     */
    public class EnhanceFREEnableLocalNotification implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Enhance.enableLocalNotification(passedArgs[0].getAsString(), passedArgs[1].getAsString(), passedArgs[2].getAsInt());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREEnableLocalNotifications:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Cancels local notifications through Enhance. It reads no arguments.
     */
    public class EnhanceFREDisableLocalNotification implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Enhance.disableLocalNotification();
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREDisableLocalNotifications:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns whether Enhance.purchases reports in-app purchasing as supported, as a Boolean
     * FREObject.
     */
    public class EnhanceFREIsPurchasingSupported implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(Enhance.purchases.isSupported());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsPurchasingSupported:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Starts a purchase of the item named by the first argument. The result arrives through
     * onPurchaseSuccess or onPurchaseFailed, not the return value.
     */
    public class EnhanceFREAttemptPurchase implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freAttemptPurchaseItem = passedArgs[0];
                // A null argument is forwarded as a null item rather than rejected here.
                String attemptPurchaseItem = freAttemptPurchaseItem != null ? freAttemptPurchaseItem.getAsString() : null;
                Enhance.purchases.attemptPurchase(attemptPurchaseItem, new EnhanceInAppPurchases.PurchaseCallback() {
                    @Override
                    public void onPurchaseSuccess() {
                        dispatchStatusEventAsync("onPurchaseSuccess", "");
                    }

                    @Override
                    public void onPurchaseFailed() {
                        dispatchStatusEventAsync("onPurchaseFailed", "");
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREAttemptPurchase:" + e.toString(), e);
                // A synchronous failure is also reported as onPurchaseFailed. ActionScript code
                // waiting on the purchase events then gets an answer even when the request never
                // started.
                dispatchStatusEventAsync("onPurchaseFailed", "");
            }
            return null;
        }
    }

    /**
     * Consumes the item named by the first argument. The result arrives through onConsumeSuccess
     * or onConsumeFailed.
     */
    public class EnhanceFREConsumePurchase implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freConsumePurchaseItem = passedArgs[0];
                String consumePurchaseItem = freConsumePurchaseItem != null ? freConsumePurchaseItem.getAsString() : null;
                Enhance.purchases.consume(consumePurchaseItem, new EnhanceInAppPurchases.ConsumeCallback() {
                    @Override
                    public void onConsumeSuccess() {
                        dispatchStatusEventAsync("onConsumeSuccess", "");
                    }

                    @Override
                    public void onConsumeFailed() {
                        dispatchStatusEventAsync("onConsumeFailed", "");
                    }
                });

            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREConsumePurchase:" + e.toString(), e);
                // As with purchases, a synchronous failure is turned into onConsumeFailed, so a
                // waiting caller still hears back.
                dispatchStatusEventAsync("onConsumeFailed", "");
            }
            return null;
        }
    }

    /**
     * Returns the display price for an item, with the second argument as the fallback passed to
     * getDisplayPrice. Both arguments must exist in the array, though either may be null.
     */
    public class EnhanceFREGetPurchaseDisplayPrice implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freGetPurchaseDisplayPriceItem = passedArgs[0];
                FREObject freGetPurchaseDisplayPriceDefault = passedArgs[1];

                String getPurchaseDisplayPriceItem = freGetPurchaseDisplayPriceItem != null ? freGetPurchaseDisplayPriceItem.getAsString() : null;
                String getPurchaseDisplayPriceDefault = freGetPurchaseDisplayPriceDefault != null ? freGetPurchaseDisplayPriceDefault.getAsString() : null;
                return FREObject.newObject(Enhance.purchases.getDisplayPrice(getPurchaseDisplayPriceItem, getPurchaseDisplayPriceDefault));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetPurchaseDisplayPrice:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns whether the item is owned, as reported by Enhance.purchases.isItemOwned. A null
     * argument is passed on as a null item.
     */
    public class EnhanceFREIsPurchaseItemOwned implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freItem = passedArgs[0];
                String item = freItem != null ? freItem.getAsString() : null;
                return FREObject.newObject(Enhance.purchases.isItemOwned(item));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsPurchaseItemOwned:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the owned count for an item from Enhance.purchases.getOwnedItemCount, or null if the
     * argument is missing or the call throws.
     */
    public class EnhanceFREGetOwnedPurchaseItemCount implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try
            {
                FREObject freItem = passedArgs[0];
                String item = freItem != null ? freItem.getAsString() : null;
                return FREObject.newObject(Enhance.purchases.getOwnedItemCount(item));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetOwnedPurchaseItemCount:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Always answers false without consulting the purchase layer, so ActionScript never sees
     * restoring as needed.
     */
    public class EnhanceFREIsRestoringNeeded implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(false);
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsRestoringNeeded:" + e.toString(), e);
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Reports onRestoreSuccess immediately, without reading arguments or calling into
     * Enhance.purchases.
     */
    public class EnhanceFRERestorePurchases implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            dispatchStatusEventAsync("onRestoreSuccess", "");
            return null;
        }
    }

    /**
     * Registers the app config callback. Each configuration received is turned into one
     * onAppConfigReceived event carrying a JSON string.
     */
    public class EnhanceFRERequestAppConfig implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Log.d(TAG, "requestAppConfig");
                FglEnhance.setAppConfigCallback(new FglEnhance.AppConfigCallback() {
                    @Override
                    public void onAppConfigReceived(Map<String, String> config) {

                        // Create a JSONObject from the map
                        JSONObject obj = new JSONObject(config);
                        // The map becomes a flat JSON object, so a map {difficulty=hard} is sent
                        // as {"difficulty":"hard"}.
                        String jsonString = obj.toString();

                        Log.d(TAG, "onAppConfigReceived: " + jsonString);
                        dispatchStatusEventAsync("onAppConfigReceived", jsonString);
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFRERequestAppConfig:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the value FglEnhancePlus reports for the most recent reward, wrapped as an
     * FREObject, or null if the call throws.
     */
    public class EnhanceFREGetSdkIdForLastReward implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(FglEnhancePlus.getSdkIdForLastReward());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetSdkIdForLastReward:" + e.toString(), e);
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Asks Enhance.purchases to restore purchases. Results use the onManualRestore codes, which
     * differ from the onRestoreSuccess sent by restorePurchases, so listeners must handle both
     * names.
     */
    public class EnhanceFREManuallyRestorePurchases implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Enhance.purchases.manuallyRestorePurchases(new EnhanceInAppPurchases.RestoreCallback() {
                    @Override
                    public void onRestoreSuccess() {
                        dispatchStatusEventAsync("onManualRestoreSuccess", "");
                    }

                    @Override
                    public void onRestoreFailed() {
                        dispatchStatusEventAsync("onManualRestoreFailed", "");
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "exception in EnhanceFREManuallyRestorePurchases" + e.toString());
                e.printStackTrace();
                // A synchronous failure also reports onManualRestoreFailed, so a waiting caller is
                // not left without an answer.
                dispatchStatusEventAsync("onManualRestoreFailed", "");
            }
            return null;
        }
    }

    /**
     * Returns the display title for an item, with the second argument as the fallback passed to
     * getDisplayTitle. Either argument may be null, but both slots must exist.
     */
    public class EnhanceFREGetPurchaseDisplayTitle implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freGetPurchaseDisplayTitleItem = passedArgs[0];
                FREObject freGetPurchaseDisplayTitleDefault = passedArgs[1];
                String getPurchaseDisplayTitleItem = freGetPurchaseDisplayTitleItem != null ? freGetPurchaseDisplayTitleItem.getAsString() : null;
                String getPurchaseDisplayTitleDefault = freGetPurchaseDisplayTitleDefault != null ? freGetPurchaseDisplayTitleDefault.getAsString() : null;

                return FREObject.newObject(Enhance.purchases.getDisplayTitle(getPurchaseDisplayTitleItem, getPurchaseDisplayTitleDefault));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetDisplayTitle" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the display description for an item, with the second argument as the fallback passed
     * to getDisplayDescription. Either argument may be null, but both slots must exist.
     */
    public class EnhanceFREGetPurchaseDisplayDescription implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                FREObject freGetPurchaseDisplayDescriptionItem = passedArgs[0];
                FREObject freGetPurchaseDisplayDescriptionDefault = passedArgs[1];

                String getPurchaseDisplayDescriptionItem = freGetPurchaseDisplayDescriptionItem != null ? freGetPurchaseDisplayDescriptionItem.getAsString() : null;
                String getPurchaseDisplayDescriptionDefault = freGetPurchaseDisplayDescriptionDefault != null ? freGetPurchaseDisplayDescriptionDefault.getAsString() : null;

                return FREObject.newObject(Enhance.purchases.getDisplayDescription(getPurchaseDisplayDescriptionItem, getPurchaseDisplayDescriptionDefault));
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREGetDisplayDescription" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Returns the Boolean from Enhance.isEnhanced as an FREObject, or null if the call throws.
     */
    public class EnhanceFREIsEnhanced implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                return FREObject.newObject(Enhance.isEnhanced());
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREIsEnhanced:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Asks whether the user must opt in to data collection. The answer comes back as one of two
     * event codes rather than a return value.
     */
    public class EnhanceFRERequiresDataConsentOptIn implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Enhance.requiresDataConsentOptIn(new Enhance.OptInRequiredCallback() {
                    @Override
                    public void onServiceOptInRequirement(boolean isUserOptInRequired) {
                        // The Boolean becomes the event code, since status events carry strings:
                        // true gives onServiceOptInRequired, and false gives
                        // onServiceOptInNotRequired.
                        if(isUserOptInRequired) {
                            dispatchStatusEventAsync("onServiceOptInRequired","");
                        }
                        else
                        {
                            dispatchStatusEventAsync("onServiceOptInNotRequired","");
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFRERequiresDataConsentOptIn:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Records consent. With no arguments it calls the no-argument opt-in; with a comma-separated
     * first argument it opts in for the SDKs named there.
     */
    public class EnhanceFREServiceTermsOptIn implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                if(passedArgs.length > 0) {
                    String sdksListString = null;
                    try {
                        sdksListString = passedArgs[0].getAsString();
                    } catch (Exception e) {
                        // Ignore exception, leave as null
                    }

                    // Convert comma-separated string to List<String>
                    List<String> sdksList = Arrays.asList(sdksListString.split(","));
                    // Splitting "a,b" yields ["a", "b"]. Items are not trimmed, so "a, b" yields "
                    // b" as the second name. If the first argument cannot be read, split is called
                    // on null, the outer catch logs it, and no opt-in is recorded.
                    Enhance.serviceTermsOptIn(sdksList);
                }
                else
                {
                    // Only an empty argument array selects this overload. An empty string instead
                    // goes through split and produces a one-item list holding an empty name.
                    Enhance.serviceTermsOptIn();
                }
            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREServiceTermsOptIn:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Shows consent dialogs, limited to the listed SDKs when a comma-separated first argument is
     * given. Both branches report completion as onDialogComplete.
     */
    public class EnhanceFREShowServiceOptInDialogs implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                if(passedArgs.length > 0) {
                    String sdksListString = null;
                    try {
                        sdksListString = passedArgs[0].getAsString();
                    } catch (Exception e) {
                        // Ignore exception, leave as null
                    }

                    // Convert comma-separated string to List<String>
                    List<String> sdksList = Arrays.asList(sdksListString.split(","));
                    if(sdksList.isEmpty()) {
                        sdksList = null;
                    }

                    // The same splitting rules as serviceTermsOptIn apply, including the logged
                    // failure with no dialog when the first argument cannot be read.
                    Enhance.showServiceOptInDialogs(sdksList, new Enhance.OnDataConsentOptInComplete() {
                        @Override
                        public void onDialogComplete() {
                            dispatchStatusEventAsync("onDialogComplete","");
                        }
                    });
                }
                else
                {
                    Enhance.showServiceOptInDialogs(new Enhance.OnDataConsentOptInComplete() {
                        @Override
                        public void onDialogComplete() {
                            dispatchStatusEventAsync("onDialogComplete","");
                        }
                    });
                }

            } catch (Exception e) {
                Log.e(TAG, "Exception in EnhanceFREShowServiceOptInDialogs:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Withdraws consent through Enhance.serviceTermsOptOut. It reads no arguments and reports
     * nothing back to ActionScript.
     */
    public class EnhanceFREServiceTermsOptOut implements FREFunction {
        @Override
        public FREObject call(FREContext context, FREObject[] passedArgs) {
            try {
                Enhance.serviceTermsOptOut();
            } catch (Exception e) {
                Log.e(TAG, "Exception in ServiceTermsOptOut:" + e.toString());
                e.printStackTrace();
            }
            return null;
        }
    }
}
