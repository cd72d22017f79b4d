/*
 * Stand-in for the SDK's store. Its catalog is filled through addProduct; it answers unpaid, so a
 * purchase fails unless a test's own call of setPaid(true) says otherwise.
 */
package co.dorlerio;

import java.util.HashMap;
import java.util.Map;

public class EnhanceInAppPurchases {
    public interface PurchaseCallback {
        void onPurchaseSuccess();

        void onPurchaseFailed();
    }

    public interface ConsumeCallback {
        void onConsumeSuccess();

        void onConsumeFailed();
    }

    public interface RestoreCallback {
        void onRestoreSuccess();

        void onRestoreFailed();
    }

    private static final int PRICE = 0;
    private static final int TITLE = 1;
    private static final int DESCRIPTION = 2;

    private final Map<String, String[]> catalog = new HashMap<String, String[]>();
    private final Map<String, Integer> owned = new HashMap<String, Integer>();
    private boolean paid;

    /** Store hook: puts a product in the catalog. */
    public void addProduct(String sku, String price, String title, String description) {
        catalog.put(sku, new String[] {price, title, description});
    }

    /** Store hook for tests alone: whether the store takes payment. */
    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public boolean isSupported() {
        return !catalog.isEmpty();
    }

    private String catalogText(String sku, int field, String fallback) {
        String[] product = catalog.get(sku);
        return product != null ? product[field] : fallback;
    }

    public String getDisplayPrice(String sku, String fallback) {
        return catalogText(sku, PRICE, fallback);
    }

    public String getDisplayTitle(String sku, String fallback) {
        return catalogText(sku, TITLE, fallback);
    }

    public String getDisplayDescription(String sku, String fallback) {
        return catalogText(sku, DESCRIPTION, fallback);
    }

    public void attemptPurchase(String sku, PurchaseCallback callback) {
        if (paid && catalog.containsKey(sku)) {
            owned.put(sku, getOwnedItemCount(sku) + 1);
            callback.onPurchaseSuccess();
        } else {
            callback.onPurchaseFailed();
        }
    }

    public void consume(String sku, ConsumeCallback callback) {
        if (isItemOwned(sku)) {
            owned.put(sku, getOwnedItemCount(sku) - 1);
            callback.onConsumeSuccess();
        } else {
            callback.onConsumeFailed();
        }
    }

    public boolean isItemOwned(String sku) {
        return getOwnedItemCount(sku) > 0;
    }

    public int getOwnedItemCount(String sku) {
        Integer count = owned.get(sku);
        return count != null ? count : 0;
    }

    public void manuallyRestorePurchases(RestoreCallback callback) {
        if (isSupported()) {
            callback.onRestoreSuccess();
        } else {
            callback.onRestoreFailed();
        }
    }
}
