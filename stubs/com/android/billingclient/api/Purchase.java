// Stand-in for Google Play Billing, which no registry serves: the members this app calls.
package com.android.billingclient.api;

import java.util.Arrays;
import java.util.List;

public class Purchase {
    public static class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String purchaseToken;
    private final int purchaseState;
    private final boolean acknowledged;
    private final List<String> products;

    /**
     * Takes the fields directly; the library's constructor instead parses a purchase JSON string
     * and signature.
     */
    public Purchase(String purchaseToken, int purchaseState, boolean acknowledged, String... products) {
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
        this.acknowledged = acknowledged;
        this.products = Arrays.asList(products);
    }

    public List<String> getProducts() {
        return products;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
