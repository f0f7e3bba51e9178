// Stand-in for Google Play Billing Library 2.x (com.android.billingclient:billing), which is not
// served. Only the members GooglePayLogic calls. The "store" is this process: SKU details are
// given for the SKUs asked for, and a purchase flow answers USER_CANCELED (nothing paid) unless a
// test's own call to setNextPurchase says what the next purchase ends in.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** Purchases bought and not yet consumed. */
    private static final List<Purchase> owned = new ArrayList<>();
    private static int nextPurchaseState = -1;

    /** The next purchase flow ends in a purchase in this Purchase.PurchaseState, once. */
    public static void setNextPurchase(int purchaseState) {
        nextPurchaseState = purchaseState;
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back at once, always with OK, and never reports a disconnect; the real client binds to
     * the Play Store service and answers later.
     */
    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    /**
     * Answers synchronously with details for every non-empty SKU asked for; the real client asks
     * Google Play and returns only SKUs it knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.skus) {
            if (sku != null && !sku.isEmpty()) {
                list.add(new SkuDetails(sku, params.type));
            }
        }
        listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
    }

    /** The purchase outcome comes later, on the main thread, as from the Play Store screen. */
    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        final int state = nextPurchaseState;
        nextPurchaseState = -1;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (state < 0) {
                    listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
                    return;
                }
                Purchase purchase = new Purchase(params.getSkuDetails().getSku(), UUID.randomUUID().toString(), state);
                List<Purchase> purchases = new ArrayList<>();
                purchases.add(purchase);
                if (state == Purchase.PurchaseState.PURCHASED) {
                    owned.add(purchase);
                }
                listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Consumes synchronously and matches only purchases this class recorded as PURCHASED; the real
     * consumeAsync answers later.
     */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase p : owned) {
            if (p.getPurchaseToken().equals(params.purchaseToken)) {
                owned.remove(p);
                code = BillingResponseCode.OK;
                break;
            }
        }
        listener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(owned));
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
