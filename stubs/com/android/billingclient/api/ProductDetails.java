// Stand-in for the Play billing library (com.android.billingclient), which is not served here:
// only the members this app calls; it answers unpaid.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A subscription carries exactly one subscription offer (with one pricing phase) and no one-time
 * offer; a one-time product carries a one-time offer and no subscription offers (null).
 */
public class ProductDetails {
    private final String productId;
    private final OneTimePurchaseOfferDetails oneTimeOffer;
    private final List<SubscriptionOfferDetails> subscriptionOffers;

    ProductDetails(String productId, String productType, String formattedPrice) {
        this.productId = productId;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            List<SubscriptionOfferDetails> offers = new ArrayList<SubscriptionOfferDetails>();
            // The offer token is made up from the product id. In the Play library it is an opaque
            // token that comes in Play's product response.
            offers.add(new SubscriptionOfferDetails("stand-in-offer-token-" + productId, formattedPrice));
            this.subscriptionOffers = Collections.unmodifiableList(offers);
            this.oneTimeOffer = null;
        } else {
            this.subscriptionOffers = null;
            this.oneTimeOffer = new OneTimePurchaseOfferDetails(formattedPrice);
        }
    }

    public String getProductId() {
        return productId;
    }

    /** Null for a subscription. */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return oneTimeOffer;
    }

    /** Null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOffers;
    }

    public static class OneTimePurchaseOfferDetails {
        private final String formattedPrice;

        OneTimePurchaseOfferDetails(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public static class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, String formattedPrice) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(formattedPrice);
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static class PricingPhases {
        private final List<PricingPhase> phases;

        PricingPhases(String formattedPrice) {
            List<PricingPhase> list = new ArrayList<PricingPhase>();
            list.add(new PricingPhase(formattedPrice));
            this.phases = Collections.unmodifiableList(list);
        }

        public List<PricingPhase> getPricingPhaseList() {
            return phases;
        }
    }

    public static class PricingPhase {
        private final String formattedPrice;

        PricingPhase(String formattedPrice) {
            this.formattedPrice = formattedPrice;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
