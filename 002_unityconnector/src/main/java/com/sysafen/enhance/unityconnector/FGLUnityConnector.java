package com.sysafen.enhance.unityconnector;

import android.annotation.SuppressLint;
import android.util.Log;

import co.dorlerio.Enhance;
import co.dorlerio.EnhanceInAppPurchases;

import com.sysafen.enhance.connector.FglEnhance;
import com.sysafen.enhance.connector.FglEnhancePlus;
import com.unity3d.player.UnityPlayer;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/** Enhance Unity Connector
 * This class facilitates communication from Android to the Unity engine
 */
public class FGLUnityConnector {
	/** Debug tag */
	private static final String TAG = "Enhance::UnityConnector";

    /**
     * Sets up the currency callback.
     *
     * Once set, when currency is granted, the Android logic dispatches a message
     * to Unity with the granted amount.
     *
     * @param messageTarget name of the Game Object in Unity on which to call
     *                      message handling methods.
     */
    public static void setCurrencyCallback(final String messageTarget) {
        // messageTarget is captured here, so later grants go to the object named at registration
        // time.
        Enhance.setReceivedCurrencyCallback(new Enhance.CurrencyCallback() {
            @Override
            public void onCurrencyGranted(int currencyAmount) {
                // A null target cannot be messaged, so the grant is only logged and Unity never
                // hears of it. The other callbacks in this class follow the same rule.
                if (messageTarget != null) {
                    // UnitySendMessage carries only strings, so the amount is sent as decimal
                    // text; for example, 250 becomes "250".
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnCurrencyReceived", Integer.toString(currencyAmount));
                } else {
                    Log.e(TAG, "currency granted, but no message target. Enhance script must be attached to an object in Unity");
                }
            }
        });
    }

    /**
     * Sets up the interstitial callback.
     *
     * Once set, when an interstitial completes, the Android logic
     * dispatches a message to Unity.
     *
     * @param messageTarget name of the Game Object in Unity on which to call
     *                      message handling methods.
     */
    public static void requestInterstitialEvents(final String messageTarget) {
        // messageTarget is captured here, so later completions go to the object named at
        // registration time.
        FglEnhance.setInterstitialCallback(new FglEnhance.InterstitialCallback() {
            @Override
            public void onInterstitialCompleted() {
                if (messageTarget != null) {
                    // Completion carries no data, so the message argument is empty.
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnInterstitialCompleted", "");
                } else {
                    Log.e(TAG, "interstitial completed, but no message target. Enhance script must be attached to an object in Unity");
                }
            }
        });
    }

    /**
     * check if an interstitial is ready to be shown
     */
    public static boolean isInterstitialReady() {
    	// The parameterless interstitial methods use the placement "DEFAULT".
    	return isInterstitialReady("DEFAULT");
    }
    /**
     * Passes the placement through unchanged, so callers choose a specific placement here.
     */
    public static boolean isInterstitialReady(String placementId) {
        return Enhance.isInterstitialReady(placementId);
    }

    /**
     * show an interstitial ad.
     */
    public static void showInterstitialAd() {
    	showInterstitialAd("DEFAULT");
    }
    public static void showInterstitialAd(String placementId) {
    	Enhance.showInterstitialAd(placementId);
    }
    
    /**
     * check if a rewarded ad is ready to be shown
     */
    public static boolean isRewardedAdReady() {
        // The rewarded default placement is "PLACEMENT_NEUTRAL", not "DEFAULT". showRewardedAd has
        // no parameterless form, so callers always name a placement there.
        return isRewardedAdReady("PLACEMENT_NEUTRAL");
    }
    public static boolean isRewardedAdReady(String placementId) {
        return Enhance.isRewardedAdReady(placementId);
    }
    
    /**
     * Show a rewarded ad.
     *
     * @param messageTarget name of the game object that contains the EnhanceConnector script.
     */
    public static void showRewardedAd(String placementId, final String messageTarget) {
        Log.d(TAG, "showRewardedAd with placement " + placementId);
        // Every outcome reports to the same messageTarget, and Unity tells them apart by the
        // message name: coins granted, item granted, declined or unavailable.
        Enhance.showRewardedAd(new Enhance.RewardCallback() {
            @Override
            public void onRewardGranted(int currencyAmount, Enhance.RewardType rewardType) {
                Log.i(TAG, "onRewardGranted");
                if (messageTarget != null) {
                    Log.d(TAG, "reward granted, dispatch message to Unity object");
                    // Only COINS forwards the amount. Every other reward type sends
                    // EnhanceOnItemRewardGranted with an empty argument, so the amount is not
                    // passed on.
                    if (rewardType == Enhance.RewardType.COINS) {
                        UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnCoinsRewardGranted",
                                Integer.toString(currencyAmount));
                    } else {
                        UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnItemRewardGranted", "");
                    }
                } else {
                    Log.e(TAG, "reward granted, but no message target. Enhance script must be attached to an object in Unity");
                }
            }

            @Override
            public void onRewardDeclined() {
                Log.i(TAG, "onRewardDeclined");
                if (messageTarget != null) {
                    Log.d(TAG, "reward declined, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnRewardDeclined", "");
                } else {
                    Log.e(TAG, "reward declined, but no message target. Enhance script must be attached to an object in Unity");
                }
            }

            @Override
            public void onRewardUnavailable() {
                Log.i(TAG, "onRewardUnavailable");
                if (messageTarget != null) {
                    Log.d(TAG, "reward unavailable, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnRewardUnavailable", "");
                } else {
                    Log.e(TAG, "reward unavailable, but no message target. Enhance script must be attached to an object in Unity");
                }
            }
        }, placementId);

    }



    /**
     * check if a fullscreen ad is showing
     */
    public static boolean isFullscreenAdShowing() {
        return FglEnhance.isFullscreenAdShowing();
    }

    /**
     * check if a banner ad is ready to be shown
     */
    @SuppressLint("DefaultLocale")
    public static boolean isBannerAdReady(String strPlacement) {
        return Enhance.isBannerAdReady(strPlacement);
    }

    /**
     * show a banner ad.
     */
    @SuppressLint("DefaultLocale")
    public static void showBannerAd(String strPlacement, String strPosition) {
        // A null placement becomes lowercase "default", unlike the "DEFAULT" used by the
        // parameterless interstitial methods.
        if (strPlacement == null) {
            strPlacement = "default";
        }
        // Only "BOTTOM" in any letter case, such as "bottom" or "Bottom", selects the bottom
        // position. Null, "top" or any other text falls back to TOP.
        Enhance.showBannerAdWithPosition(
                strPlacement,
                (strPosition != null && strPosition.toUpperCase().equals("BOTTOM") ? Enhance.Position.BOTTOM : Enhance.Position.TOP));
    }

    /**
     * remove the banner ad after showing it
     */
    public static void hideBannerAd() {
        Enhance.hideBannerAd();
    }

    /**
     * check if a special offer item is ready to present to the user
     */
    public static boolean isSpecialOfferReady(String strPlacement) {
        return Enhance.isSpecialOfferReady(strPlacement);
    }

    /**
     * show a special offer to the user
     */
    public static void showSpecialOffer(String strPlacement) {
        Enhance.showSpecialOffer(strPlacement);
    }

    /**
     * check if the offerwall is ready to present to the user
     */
    public static boolean isOfferwallReady(String strPlacement) {
        return Enhance.isOfferwallReady(strPlacement);
    }

    /**
     * show the offerwall to the user
     */
    public static void showOfferwall(String strPlacement) {
        Enhance.showOfferwall(strPlacement);
    }
    
    
    /**
     * Log a custom event
     *
     * @param tag event key
     * @param key extra information key (optional, pass null if not used)
     * @param message extra information value
     */
    public static void logEvent(String tag, String key, String message) {
    	// With a null key, message is ignored as well, and only the tag is logged.
    	if( key != null ) {
        	Enhance.logEvent(tag, key, message);
    	} else {
    		Enhance.logEvent(tag);
    	}
    }
    
    /**
     * Log a console message
     *
     * @param level log tag
     * @param message message to log
     */
    public static void logMessage(String level, String message) {
    	FglEnhancePlus.logMessage(level, message);
    }
    
  
    
    /**
     * Request permission from the user to send local notifications
     * 
     * @param messageTarget name of the game object that contains the EnhanceConnector script.
     */
    public static void requestLocalNotificationsPermission(final String messageTarget) {
        // Granted and refused each map to their own Unity message, so the Unity script needs a
        // handler for both.
        Enhance.requestLocalNotificationPermission(new Enhance.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                Log.i(TAG, "onPermissionGranted");
                if (messageTarget != null) {
                    Log.d(TAG, "permission granted, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnLocalNotificationPermissionGranted", "");
                } else {
                    Log.e(TAG, "permission granted, but no message target. Enhance script must be attached to an object in Unity");
                }
            }

            @Override
            public void onPermissionRefused() {
                Log.i(TAG, "onPermissionRefused");
                if (messageTarget != null) {
                    Log.d(TAG, "permission refused, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnLocalNotificationPermissionRefused", "");
                } else {
                    Log.e(TAG, "permission refused, but no message target. Enhance script must be attached to an object in Unity");
                }
            }
        });
    }

    
    /**
     * Enable local notifications
     * 
     * @param title short string for the title of the notification
     * @param message longer string for the body of the notification
     * @param timeInSeconds delay before sending the notification
     */
    public static void enableLocalNotifications(String title, String message, int timeInSeconds) {
        Enhance.enableLocalNotification(title, message, timeInSeconds);
    }
    
    /**
     * Counterpart of enableLocalNotifications; it takes no arguments and sends no message to
     * Unity.
     */
    public static void disableLocalNotifications() {
        Enhance.disableLocalNotification();
    }

    
    /**
     * allows the Unity SDK to set a value directly in Enhance
     */
    public static void setSdkValue(String key, String dimension, String value) {
    	FglEnhancePlus.setSdkValue(key, dimension, value);
    }
    
    /**
     * updates the name of the current screen for analytics
     */
    public static void setCurrentScreen(String screenName) {
    	FglEnhancePlus.setCurrentScreen(screenName);
    }
    
    
    
    
    /**
     * Request the app's current configuration data
     * 
     * @param messageTarget name of the game object that contains the EnhanceConnector script.
     */
    public static void requestAppConfig(final String messageTarget) {
        Log.d(TAG, "requestAppConfig");
    	// This only registers the callback; the packing and the Unity message happen later, when
    	// the configuration arrives.
    	FglEnhance.setAppConfigCallback(new FglEnhance.AppConfigCallback() {
            @Override
            public void onAppConfigReceived(Map<String, String> settings) {
            	// wrap the data in a JSON object
            	JSONObject obj = new JSONObject(settings);
            	
                if (messageTarget != null) {
                	// pack the data into a string for transferring to the unity connector MonoBehaviour
                	Iterator<String> keys = obj.keys();
                	StringBuilder sb = new StringBuilder(); 
                	while(keys.hasNext()){
                	    try {
                	    	// The separator goes only between entries and never before the first,
                	    	// so a single setting yields "key{;;}value" with no leading marker.
                	    	if( sb.length() != 0 ){
                	    		sb.append("{##}");
                	    	}
                	    	
                			// next() is inside the try, so an entry whose value cannot be read is
                			// skipped and the loop still moves on to the following key.
                			String key = keys.next();
                	    	String value = obj.getString(key);
                	    	
                	    	sb.append(key);
                	    	sb.append("{;;}");
                	    	sb.append(value);
                	    	
                	    	Log.d(TAG, "onAppConfigReceived: " + key + " = " + value);
                	    	
    					} catch (Exception e) {
    						// ignore
    					}
                	}

            		// With an empty settings map the loop never runs and Unity receives an empty
            		// string.
            		String packedString = sb.toString();
                    // The whole configuration goes in one message, because UnitySendMessage
                    // carries a single string argument.
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnAppConfigReceived", packedString);
                } else {
                    Log.e(TAG, "app config received, but no message target. Enhance script must be attached to an object in Unity");
                }
            }
        });
    }
    
    
    /**
     * get the SDK id for the last reward received
     */
    public static String getSdkIdForLastReward() {
    	return FglEnhancePlus.getSdkIdForLastReward();
    }



    /**
     * Are in-app purchases supported?
     *
     * @return true if in-app purchases are supported.
     */
    public static boolean isPurchasingSupported() {
        return Enhance.purchases.isSupported();
    }


    /**
     * Attempt to purchase an in-app product.
     *
     * @param sku product identifier
     * @param messageTarget name of the game object that contains the EnhanceConnector script.
     */
    public static void attemptPurchase(String sku, final String messageTarget) {
        // Success and failure are reported as separate messages with empty arguments. Nothing else
        // about the purchase reaches Unity.
        Enhance.purchases.attemptPurchase(sku, new EnhanceInAppPurchases.PurchaseCallback() {
            @Override
            public void onPurchaseSuccess() {
                if (messageTarget != null) {
                    Log.d(TAG, "purchase successful, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnPurchaseSuccess", "");
                } else {
                    Log.e(TAG, "purchase successful, but no message target. Enhance script must be attached to an object in Unity");
                }
            }

            @Override
            public void onPurchaseFailed() {
                if (messageTarget != null) {
                    Log.d(TAG, "purchase failed, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnPurchaseFailed", "");
                } else {
                    Log.e(TAG, "purchase failed, but no message target. Enhance script must be attached to an object in Unity");
                }
            }
        });
    }

    /**
     * Consume an in-app product.
     *
     * @param sku consumable product identifier
     * @param messageTarget name of the game object that contains the EnhanceConnector script.
     */
    public static void consumePurchase(String sku, final String messageTarget) {
        // Success and failure are reported as separate messages with empty arguments, mirroring
        // attemptPurchase.
        Enhance.purchases.consume(sku, new EnhanceInAppPurchases.ConsumeCallback() {
            @Override
            public void onConsumeSuccess() {
            	if (messageTarget != null) {
                    Log.d(TAG, "consumption successful, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnConsumeSuccess", "");
                } else {
                    Log.e(TAG, "consumption successful, but no message target. Enhance script must be attached to an object in Unity");
                }
            }

			@Override
			public void onConsumeFailed() {
				if (messageTarget != null) {
                    Log.d(TAG, "consumption failed, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnConsumeFailed", "");
                } else {
                    Log.e(TAG, "consumption failed, but no message target. Enhance script must be attached to an object in Unity");
                }
			}
        });
    }

    /**
     * Get the localized display price for a given SKU.
     *
     * @param sku the sku identifier
     * @param defaultPrice fallback value when no price is available.
     * @return price as a localized string.
     */
    public static String getPurchaseDisplayPrice(String sku, String defaultPrice) {
        return Enhance.purchases.getDisplayPrice(sku, defaultPrice);
    }

    /**
     * Query whether a non-consumable item has been purchased.
     *
     * @param sku non-consumable product identifier
     * @return true if item has been purchased.
     */
    public static boolean isPurchaseItemOwned(String sku) {
        return Enhance.purchases.isItemOwned(sku);
    }

    /**
     * Query how many of a consumable item are owned.
     *
     * @param sku consumable product identifier
     * @return count of items that have been purchased and not yet consumed.
     */
    public static int getOwnedItemCount(String sku) {
        return Enhance.purchases.getOwnedItemCount(sku);
    }

    /**
     * Is it necessary to restore purchases on this platform?
     *
     * @return true if it is necessary to restore purchases.
     */
    public static boolean isRestoringPurchasesNeeded() {
        //always false on Android
        return false;
    }

    /**
     * Reports success at once without calling Enhance. The message name EnhanceOnRestoreSuccess
     * differs from EnhanceOnRestorePurchasesSuccess, which manuallyRestorePurchases sends, so
     * Unity needs a handler for each.
     */
    public static void restorePurchases(final String messageTarget) {
    	// nothing to restore here; report success right away
        UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnRestoreSuccess", "");
    }
    
    /**
     * Tell Enhance to check for any previous purchases and restore them.
     *
     * @param messageTarget name of the game object that contains the EnhanceConnector script.
     */
    public static void manuallyRestorePurchases(final String messageTarget) {
        // Unlike restorePurchases, this goes through Enhance and reports either
        // EnhanceOnRestorePurchasesSuccess or EnhanceOnRestorePurchasesFailed.
        Enhance.purchases.manuallyRestorePurchases(new EnhanceInAppPurchases.RestoreCallback() {
            @Override
            public void onRestoreSuccess() {
                if (messageTarget != null) {
                    Log.d(TAG, "restore success, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnRestorePurchasesSuccess", "");
                } else {
                    Log.e(TAG, "restore success, but no message target.");
                }
            }

			@Override
			public void onRestoreFailed() {
				if (messageTarget != null) {
                    Log.d(TAG, "restore failed, dispatch message to Unity object");
                    UnityPlayer.UnitySendMessage(messageTarget, "EnhanceOnRestorePurchasesFailed", "");
                } else {
                    Log.e(TAG, "restore failed, but no message target.");
                }
			}
        });
    }

    /**
     * Get the title of an In-App Purchase.
     *
     * @param sku the sku identifier
     * @param defaultTitle fallback value when no title is available.
     * @return title
     */
    public static String getDisplayTitle(String sku, String defaultTitle) {
        return Enhance.purchases.getDisplayTitle(sku, defaultTitle);
    }


    /**
     * Get the description of an In-App Purchase.
     *
     * @param sku the sku identifier
     * @param defaultDescription fallback value when no description is available.
     * @return description
     */
    public static String getDisplayDescription(String sku, String defaultDescription) {
        return Enhance.purchases.getDisplayDescription(sku, defaultDescription);
    }
}
