// Stand-in for the Adapty SDK (com.adapty:android-sdk is not served here, nor is the Google Play
// Billing service under it). A plain local store with the app's products: it answers UNPAID —
// a profile with no access level, nothing to restore, and a purchase that fails with "billing
// unavailable". Only a test's own call to setTestPaid(true) makes purchases go through; then a
// bought subscription gives the "premium" access level and the one-time "panchanga" product the
// "GP-Panchanga" level. A purchase that goes through gets a token of its own, which a subscription
// keeps as its transaction id. Callbacks run at once on the calling thread.
package com.adapty;

import android.app.Activity;

import com.adapty.errors.AdaptyError;
import com.adapty.models.AdaptyEligibility;
import com.adapty.models.AdaptyPaywall;
import com.adapty.models.AdaptyPaywallProduct;
import com.adapty.models.AdaptyPlacement;
import com.adapty.models.AdaptyProductDiscountPhase;
import com.adapty.models.AdaptyProductSubscriptionDetails;
import com.adapty.models.AdaptyProfile;
import com.adapty.models.AdaptyProfileParameters;
import com.adapty.models.AdaptyPurchaseParameters;
import com.adapty.models.AdaptyPurchaseResult;
import com.adapty.utils.AdaptyResult;
import com.adapty.utils.ErrorCallback;
import com.adapty.utils.ImmutableList;
import com.adapty.utils.ImmutableMap;
import com.adapty.utils.ResultCallback;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;

import java.math.BigDecimal;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class Adapty {

    /**
     * The store's products: subscriptions, then the one-time product.
     */
    private static final List<String> SUBSCRIPTIONS = Arrays.asList(
            "gold1month22.11", "gold1year2023_10", "silver1month22.11",
            "subscription_gold", "subscription_year_new");
    private static final String ONE_TIME = "panchanga";
    private static final Map<String, String> PRICES = new LinkedHashMap<>();

    static {
        PRICES.put("gold1month22.11", "4.99");
        PRICES.put("gold1year2023_10", "29.99");
        PRICES.put("silver1month22.11", "1.99");
        PRICES.put("subscription_gold", "4.99");
        PRICES.put("subscription_year_new", "29.99");
        PRICES.put(ONE_TIME, "9.99");
    }

    private static final String PROFILE_ID = UUID.randomUUID().toString();

    private static boolean paid = false;
    private static final Map<String, AdaptyProfile.Subscription> subscriptions = new LinkedHashMap<>();
    private static final Map<String, AdaptyProfile.AccessLevel> accessLevels = new LinkedHashMap<>();
    private static final Map<String, ImmutableList<AdaptyProfile.NonSubscription>> nonSubscriptions = new LinkedHashMap<>();
    private static final Map<String, String> customAttributes = new LinkedHashMap<>();
    private static final List<String> shownPaywalls = new ArrayList<>();

    private Adapty() {
    }

    /**
     * Test hook: true makes the store accept purchases. Nothing in the app calls it.
     */
    public static synchronized void setTestPaid(boolean acceptPurchases) {
        paid = acceptPurchases;
    }

    /**
     * Test hook: forgets every purchase and goes back to unpaid.
     */
    public static synchronized void resetTestState() {
        paid = false;
        subscriptions.clear();
        accessLevels.clear();
        nonSubscriptions.clear();
        customAttributes.clear();
        shownPaywalls.clear();
    }

    /**
     * Placements whose paywall view was logged, in order.
     */
    public static synchronized List<String> getShownPaywalls() {
        return new ArrayList<>(shownPaywalls);
    }

    public static synchronized Map<String, String> getCustomAttributes() {
        return new LinkedHashMap<>(customAttributes);
    }

    public static void getPaywall(String placementId, ResultCallback<AdaptyPaywall> callback) {
        getPaywall(placementId, null, callback);
    }

    /**
     * Every placement offers every product of the store.
     */
    public static void getPaywall(String placementId, String locale, ResultCallback<AdaptyPaywall> callback) {
        List<String> ids = new ArrayList<>(SUBSCRIPTIONS);
        ids.add(ONE_TIME);
        callback.onResult(new AdaptyResult.Success<>(
                new AdaptyPaywall(new AdaptyPlacement(placementId, null), placementId, ids)));
    }

    public static void getPaywallProducts(AdaptyPaywall paywall, ResultCallback<List<AdaptyPaywallProduct>> callback) {
        List<AdaptyPaywallProduct> products = new ArrayList<>();
        for (String id : paywall.getVendorProductIds()) {
            products.add(product(id));
        }
        callback.onResult(new AdaptyResult.Success<>(products));
    }

    public static void getProfile(ResultCallback<AdaptyProfile> callback) {
        callback.onResult(new AdaptyResult.Success<>(profile()));
    }

    /**
     * Unpaid: fails. Paid (set by a test): records the product and answers with the new profile.
     */
    public static void makePurchase(Activity activity, AdaptyPaywallProduct product,
                                    AdaptyPurchaseParameters params,
                                    ResultCallback<AdaptyPurchaseResult> callback) {
        AdaptyResult<AdaptyPurchaseResult> result;
        synchronized (Adapty.class) {
            if (!paid) {
                result = new AdaptyResult.Error<>(new AdaptyError("Billing is not available"));
            } else {
                String id = product.getVendorProductId();
                String token = UUID.randomUUID().toString();
                OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
                if (ONE_TIME.equals(id)) {
                    nonSubscriptions.put(id, new ImmutableList<>(Collections.singletonList(
                            new AdaptyProfile.NonSubscription(false, now.toString()))));
                    accessLevels.put("GP-Panchanga", new AdaptyProfile.AccessLevel(true, id, now.toString(), null));
                } else {
                    // A replaced subscription ends now.
                    if (params != null && params.getSubscriptionUpdateParams() != null) {
                        String old = params.getSubscriptionUpdateParams().getOldSubVendorProductId();
                        AdaptyProfile.Subscription oldSub = subscriptions.get(old);
                        if (oldSub != null) {
                            subscriptions.put(old, new AdaptyProfile.Subscription(false, oldSub.getActivatedAt(), now.toString(),
                                    oldSub.getVendorTransactionId()));
                        }
                    }
                    OffsetDateTime end = id.contains("year") ? now.plusYears(1) : now.plusMonths(1);
                    subscriptions.put(id, new AdaptyProfile.Subscription(true, now.toString(), end.toString(), token));
                    accessLevels.put("premium", new AdaptyProfile.AccessLevel(true, id, now.toString(), end.toString()));
                }
                Purchase purchase = new Purchase(Collections.singletonList(id), Purchase.PurchaseState.PURCHASED,
                        now.toInstant().toEpochMilli(), token);
                result = new AdaptyResult.Success<>(new AdaptyPurchaseResult.Success(profile(), purchase));
            }
        }
        callback.onResult(result);
    }

    /**
     * Answers with the profile as it is: what was bought here, nothing otherwise.
     */
    public static void restorePurchases(ResultCallback<AdaptyProfile> callback) {
        callback.onResult(new AdaptyResult.Success<>(profile()));
    }

    public static void updateProfile(AdaptyProfileParameters params, ErrorCallback callback) {
        synchronized (Adapty.class) {
            customAttributes.putAll(params.getCustomAttributes());
        }
        callback.onResult(null);
    }

    public static synchronized void logShowPaywall(AdaptyPaywall paywall) {
        shownPaywalls.add(paywall.getPlacement().getId());
    }

    private static synchronized AdaptyProfile profile() {
        return new AdaptyProfile(PROFILE_ID,
                new ImmutableMap<>(accessLevels),
                new ImmutableMap<>(subscriptions),
                new ImmutableMap<>(nonSubscriptions));
    }

    private static AdaptyPaywallProduct product(String id) {
        String amount = PRICES.get(id);
        AdaptyPaywallProduct.Price price = new AdaptyPaywallProduct.Price(new BigDecimal(amount), "$" + amount);
        long micros = new BigDecimal(amount).movePointRight(6).longValue();
        if (ONE_TIME.equals(id)) {
            return new AdaptyPaywallProduct(id, price, null, new ProductDetails(id, null,
                    new ProductDetails.OneTimePurchaseOfferDetails(micros, "$" + amount)));
        }
        String period = id.contains("year") ? "P1Y" : "P1M";
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(Collections.singletonList(
                new ProductDetails.PricingPhase(micros, "$" + amount, period, 1)));
        ProductDetails details = new ProductDetails(id, Collections.singletonList(
                new ProductDetails.SubscriptionOfferDetails(id, null, id + "-token",
                        Collections.<String>emptyList(), phases)), null);
        // No introductory phase: the store offers no trial.
        AdaptyProductSubscriptionDetails subscription = new AdaptyProductSubscriptionDetails(id, null,
                AdaptyEligibility.NOT_APPLICABLE,
                new ImmutableList<>(Collections.<AdaptyProductDiscountPhase>emptyList()));
        return new AdaptyPaywallProduct(id, price, subscription, details);
    }
}
