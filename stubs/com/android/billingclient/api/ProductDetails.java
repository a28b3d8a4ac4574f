// Stand-in for Google Play Billing, which no registry serves: the members this app calls.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

// One product as the stand-in lists it: a subscription with one offer, or a one-time product,
// either with the same price.
public class ProductDetails {
    private final String productId;
    private final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = formattedPrice;
    }

    public String getProductId() {
        return productId;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return BillingClient.ProductType.SUBS.equals(productType)
                ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return BillingClient.ProductType.INAPP.equals(productType) ? new OneTimePurchaseOfferDetails() : null;
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            return productId + ":offer";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }

        // The offer token.
        public String zza() {
            return productId + ":offer";
        }
    }
}
