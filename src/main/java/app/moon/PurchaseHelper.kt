/*
 * Wraps the Adapty SDK to buy products, list a placement's paywall products, restore or read
 * current purchases, and turn profile data into AstroInfo records for the caller. Each public
 * entry point starts an Adapty request and passes its AdaptyResult to a private continuation. That
 * continuation either reports a message through errorCallback and returns, or starts the next
 * request, so purchaseProduct runs paywall, products, profile and purchase strictly in that order.
 * Restore and active-purchase lookups both end in collectPurchases, which falls back to access
 * levels when the profile maps yield nothing. fallbackSku and parseDateToMillis normalise product
 * ids and timestamps for every AstroInfo built here.
 */
package app.moon

import android.app.Activity
import android.content.Context
import android.util.Log
import com.adapty.Adapty
import com.adapty.errors.AdaptyError
import com.adapty.models.AdaptyPaywall
import com.adapty.models.AdaptyPaywallProduct
import com.adapty.models.AdaptyProfile
import com.adapty.models.AdaptyProfileParameters
import com.adapty.models.AdaptyPurchaseParameters
import com.adapty.models.AdaptyPurchaseResult
import com.adapty.models.AdaptySubscriptionUpdateParameters
import com.adapty.utils.AdaptyResult
import com.adapty.utils.ImmutableList
import com.adapty.utils.ImmutableMap
import java.math.BigDecimal
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatterBuilder
import java.time.temporal.ChronoField
import java.util.Locale
import paladin.com.mantra.NavamsaApplication
import paladin.com.mantra.R
import app.prefs.AppSettings
import ui.AstroInfo
import ui.PurchaseState
import ui.ProductType

/**
 * Singleton holding no mutable state; the lazily built formatter is the only field shared by all
 * calls.
 */
object PurchaseHelper {

    /**
     * Starts the four-step purchase chain. Both callbacks are invoked from Adapty callbacks rather
     * than before this returns. At most one of them fires per call: a failure at any step calls
     * errorCallback, and a cancelled or pending purchase calls neither.
     */
    fun purchaseProduct(
        activity: Activity,
        placementId: String,
        productId: String,
        errorCallback: (String) -> Unit,
        purchaseCallback: (AstroInfo) -> Unit
    ) {
        // The paywall is requested without a locale, unlike queryProductDetails.
        Adapty.getPaywall(placementId) { paywallResult: AdaptyResult<AdaptyPaywall> ->
            onPaywallLoaded(errorCallback, productId, activity, purchaseCallback, paywallResult)
        }
    }

    /**
     * Second step: unwraps the paywall, then asks Adapty for that paywall's products.
     */
    private fun onPaywallLoaded(
        errorCallback: (String) -> Unit,
        productId: String,
        activity: Activity,
        purchaseCallback: (AstroInfo) -> Unit,
        paywallResult: AdaptyResult<AdaptyPaywall>
    ) {
        // The Error branch returns from the whole function, so after this `when` the value is
        // always a loaded AdaptyPaywall.
        val paywall = when (paywallResult) {
            is AdaptyResult.Error -> {
                val error = paywallResult.error
                Log.e("adapty_issue", "Paywall error: ${error.message}")
                // The SDK message can be null, so a fixed fallback text keeps errorCallback from
                // receiving null.
                errorCallback(error.message ?: "paywallResult error")
                return
            }
            is AdaptyResult.Success -> paywallResult.value
        }

        Adapty.getPaywallProducts(paywall) { productsResult: AdaptyResult<List<AdaptyPaywallProduct>> ->
            onProductsLoaded(errorCallback, productId, activity, purchaseCallback, productsResult)
        }
    }

    /**
     * Third step: picks the requested product out of the paywall's list before reading the
     * profile.
     */
    private fun onProductsLoaded(
        errorCallback: (String) -> Unit,
        productId: String,
        activity: Activity,
        purchaseCallback: (AstroInfo) -> Unit,
        productsResult: AdaptyResult<List<AdaptyPaywallProduct>>
    ) {

        val products = when (productsResult) {
            is AdaptyResult.Error -> {
                val error = productsResult.error
                Log.e("adapty_issue", "Products error: ${error.message}")
                errorCallback(error.message ?: "productsResult error")
                return
            }
            is AdaptyResult.Success -> productsResult.value
        }

        // Exact match on vendorProductId, first hit wins; a product absent from this placement's
        // paywall ends the chain here with a readable message.
        val pr = products.find { product -> product.vendorProductId == productId }
        if (pr == null) {
            errorCallback("Product $productId not found on this paywall")
            return
        }

        // The profile is read only to learn which other subscription is active, so that the
        // purchase can replace it.
        Adapty.getProfile { profileResult: AdaptyResult<AdaptyProfile> ->
            onProfileLoaded(errorCallback, activity, pr, productId, purchaseCallback, profileResult)
        }
    }

    /**
     * Fourth step: decides on replacement parameters, logs offer diagnostics and launches the
     * billing flow.
     */
    private fun onProfileLoaded(
        errorCallback: (String) -> Unit,
        activity: Activity,
        pr: AdaptyPaywallProduct,
        productId: String,
        purchaseCallback: (AstroInfo) -> Unit,
        profileResult: AdaptyResult<AdaptyProfile>
    ) {
        // Another active subscription, if any, is replaced by the new purchase
        val oldSubVendorProductId = when (profileResult) {
            is AdaptyResult.Error -> {
                // A failed profile read aborts the purchase instead of buying without replacement
                // information.
                errorCallback(profileResult.error.message ?: "Profile error")
                return
            }
            is AdaptyResult.Success -> {
                val subscriptions = profileResult.value.subscriptions
                // Picks the first active entry in map iteration order whose key differs from the
                // product being bought. Example: active "a" while buying "b" gives "a"; rebuying
                // "a" itself gives null, so no replacement is requested.
                subscriptions.entrySet()
                    .firstOrNull { it.value.isActive && it.key != pr.vendorProductId }
                    ?.key
            }
        }

        // Diagnostic logging only; nothing in this block affects the purchase parameters.
        pr.subscriptionDetails?.let {
            logMessage("adapty_issue", "=== Subscription Details ===", activity.applicationContext)
            logMessage(
                "adapty_issue",
                "Intro phases: ${it.introductoryOfferPhases.size}",
                activity.applicationContext
            )
            it.introductoryOfferPhases.forEachIndexed { i, phase ->
                logMessage(
                    "adapty_issue",
                    "  Phase $i: price=${phase.price.amount}, paymentMode=${phase.paymentMode}",
                    activity.applicationContext
                )
            }
        }

        pr.productDetails.subscriptionOfferDetails?.let { offers ->
            if (offers.isNotEmpty()) {
                logMessage("adapty_issue", "=== Available Offers (from Google Billing) ===", activity.applicationContext)
                offers.forEachIndexed { i, offer ->
                    val hasTrial =
                        offer.pricingPhases.pricingPhaseList.size > 1 && offer.pricingPhases.pricingPhaseList[0].priceAmountMicros == 0L

                    logMessage(
                        "adapty_issue",
                        "Offer $i: basePlan=${offer.basePlanId}, phases=${offer.pricingPhases.pricingPhaseList.size}, hasTrial=$hasTrial",
                        activity.applicationContext
                    )
                    if (hasTrial) {
                        logMessage("adapty_issue", "  ✓ This offer has FREE TRIAL", activity.applicationContext)
                        logMessage("adapty_issue", "  Token: ${offer.offerToken}", activity.applicationContext)
                    }
                }
            }
        }

        // The builder stays empty unless the replacement condition below holds, so plain purchases
        // use default parameters.
        val purchaseParams = AdaptyPurchaseParameters.Builder()

        logMessage("adapty_issue", "oldSubVendorProductId = $oldSubVendorProductId", activity.applicationContext)
        // Replacement is requested only for a non-empty old id and only when the new product has
        // subscriptionDetails, so one-time products never carry update parameters.
        oldSubVendorProductId?.let { oldProductId ->
            if (oldProductId.isNotEmpty() && pr.subscriptionDetails != null) {
                logMessage("adapty_issue", "updateParams", activity.applicationContext)
                purchaseParams.withSubscriptionUpdateParams(
                    AdaptySubscriptionUpdateParameters(
                        oldProductId,
                        AdaptySubscriptionUpdateParameters.ReplacementMode.WITH_TIME_PRORATION
                    )
                )
            }
        }

        // makePurchase needs the Activity to show the billing UI; its result goes to the last step
        // of the chain.
        Adapty.makePurchase(activity, pr, purchaseParams.build()) { purchaseResult: AdaptyResult<AdaptyPurchaseResult> ->
            onPurchaseResult(errorCallback, pr, productId, activity, purchaseCallback, purchaseResult)
        }
    }

    /**
     * Final step: turns the purchase outcome into purchaseCallback, errorCallback or only a log
     * line.
     */
    private fun onPurchaseResult(
        errorCallback: (String) -> Unit,
        pr: AdaptyPaywallProduct,
        productId: String,
        activity: Activity,
        purchaseCallback: (AstroInfo) -> Unit,
        purchaseResult: AdaptyResult<AdaptyPurchaseResult>
    ) {

        // An outer Error means the purchase call itself failed; its message is prefixed before
        // reaching errorCallback.
        val purchaseSuccess = when (purchaseResult) {
            is AdaptyResult.Error -> {
                val error = purchaseResult.error
                Log.e("adapty_issue", "Purchase error: ${error.message}")
                errorCallback("Purchase error: ${error.message}")
                return
            }
            is AdaptyResult.Success -> purchaseResult.value
        }

        // A successful call still carries one of three outcomes, and only Success produces a
        // callback.
        when (purchaseSuccess) {
            is AdaptyPurchaseResult.Success -> {
                val profile = purchaseSuccess.profile
                // One-time products are checked against the nonSubscriptions list; subscriptions
                // are checked against access levels instead.
                if (hasOneTimePurchase(pr)) {
                    val purchases = profile.nonSubscriptions[productId]
                    // Only the first recorded entry for the requested productId is checked, keyed
                    // by the caller's id rather than the purchase's own product list.
                    val purchase = purchases?.get(0)
                    if (purchase == null) {
                        errorCallback("This purchase isn't active")
                        return
                    } else if (purchase.isRefund == true) {
                        // Refunded one-time purchases produce a localised message instead of a raw
                        // SDK text.
                        errorCallback(activity.getString(R.string.access_unavailable_panchanga_refunded))
                        return
                    }
                    purchaseCallback(buildPurchaseInfo(purchaseSuccess, pr, productId))
                } else {
                    val accessLevel = profile.accessLevels["premium"]
                    val accessLevel2 = profile.accessLevels["GP-Premium"]
                    // Either of the two access levels being active is enough to accept the
                    // subscription purchase.
                    if ((accessLevel?.isActive == true) || (accessLevel2?.isActive == true)) {
                        purchaseCallback(buildPurchaseInfo(purchaseSuccess, pr, productId))
                    } else {
                        errorCallback("Access not active after purchase")
                    }
                }
            }
            is AdaptyPurchaseResult.UserCanceled -> {
                // Neither callback runs here, so a caller waiting on a callback gets no signal for
                // a cancel.
                Log.d("adapty_issue", "User canceled")
            }
            is AdaptyPurchaseResult.Pending -> {
                // As with a cancel, a pending purchase reaches no callback and is only logged.
                Log.d("adapty_issue", "Purchase pending")
            }
        }
    }

    /**
     * Lists every product on a placement's paywall in the given locale. The application context
     * comes from NavamsaApplication.instance because logMessage needs a Context and the caller
     * supplies none.
     */
    fun queryProductDetails(
        placementId: String,
        locale: String?,
        errorCallback: (String) -> Unit,
        onResult: (List<AdaptyPaywallProduct>) -> Unit,
    ) {
        val context = NavamsaApplication.instance.applicationContext
        Adapty.getPaywall(placementId, locale) { result ->
            onPaywallForQuery(context, errorCallback, placementId, locale, onResult, result)
        }
    }

    /**
     * Unwraps the paywall, logs its placement and vendor ids, then requests its products.
     */
    private fun onPaywallForQuery(
        context: Context,
        errorCallback: (String) -> Unit,
        placementId: String,
        locale: String?,
        onResult: (List<AdaptyPaywallProduct>) -> Unit,
        result: AdaptyResult<AdaptyPaywall>
    ) {
        val paywall = when (result) {
            is AdaptyResult.Error -> {
                logMessage("adapty_issue", "queryProductDetails: getPaywall error: ${result.error.message}", context)
                errorCallback(result.error.message ?: "getPaywall error")
                return
            }
            is AdaptyResult.Success -> result.value
        }
        logMessage(
            "adapty_issue",
            "queryProductDetails: received paywall: placementId=${paywall.placement.id}, name=${paywall.name}, abTestName=${paywall.placement.abTestName}, vendorProductIds=${paywall.vendorProductIds}",
            context
        )
        logMessage(
            "adapty_issue",
            "queryProductDetails: calling getPaywallProducts for placementId=$placementId, locale=$locale",
            context
        )
        Adapty.getPaywallProducts(paywall) { prodRes ->
            onProductsForQuery(context, errorCallback, onResult, prodRes)
        }
    }

    /**
     * Success hands over the SDK list unfiltered and possibly empty; failures go to errorCallback
     * with a fallback message.
     */
    private fun onProductsForQuery(
        context: Context,
        errorCallback: (String) -> Unit,
        onResult: (List<AdaptyPaywallProduct>) -> Unit,
        prodRes: AdaptyResult<List<AdaptyPaywallProduct>>
    ) {
        when (prodRes) {
            is AdaptyResult.Error -> {
                logMessage("adapty_issue", "queryProductDetails: getPaywallProducts error: ${prodRes.error.message}", context)
                errorCallback(prodRes.error.message ?: "getPaywallProducts error")
            }
            is AdaptyResult.Success -> {
                logMessage(
                    "adapty_issue",
                    "queryProductDetails: getPaywallProducts success, productsCount=${prodRes.value.size}",
                    context
                )
                onResult(prodRes.value)
            }
        }
    }

    /**
     * Asks Adapty to restore purchases and reports them filtered by productType through
     * collectPurchases.
     */
    fun restorePurchases(
        context: Context,
        productType: ProductType,
        purchaseCallback: (List<AstroInfo>) -> Unit,
        errorCallback: (String) -> Unit
    ) {
        // Runs before the restore request, so the flag is set to false whether the restore later
        // succeeds or fails.
        AppSettings.setStateFlag(false)
        Adapty.restorePurchases { this.onRestoreResult(context, errorCallback, productType, purchaseCallback, it) }
    }

    /**
     * Unwraps the restored profile; on error only errorCallback runs and purchaseCallback is
     * skipped.
     */
    private fun onRestoreResult(
        context: Context,
        errorCallback: (String) -> Unit,
        productType: ProductType,
        purchaseCallback: (List<AstroInfo>) -> Unit,
        result: AdaptyResult<AdaptyProfile>
    ) {
        val profile = when (result) {
            is AdaptyResult.Error -> {
                logMessage("adapty_issue", "restoreAdaptyPurchases: error: ${result.error.message}", context)
                errorCallback(result.error.message ?: "restorePurchases error")
                return
            }
            is AdaptyResult.Success -> result.value
        }
        // The source string only labels log lines, so both callers share the same collection
        // logic.
        collectPurchases(context, profile, productType, purchaseCallback, "restoreAdaptyPurchases")
    }

    /**
     * Fetches the Adapty profile and stores its profile id
     */
    fun syncAdaptyProfile(context: Context) {
        logMessage("adapty_issue", "syncAdaptyProfile", context)
        Adapty.getProfile { result: AdaptyResult<AdaptyProfile> ->
            onProfileSynced(context, result)
        }
    }

    /**
     * On success the profile id is stored through AppSettings; on failure it is only logged and
     * the caller is never told.
     */
    private fun onProfileSynced(context: Context, result: AdaptyResult<AdaptyProfile>) {
        when (result) {
            is AdaptyResult.Success -> {
                val profile = result.value
                AppSettings.setAdaptyAccountId(profile.profileId)
                logMessage("adapty_issue", "AdaptyId: ${profile.profileId}", context)
            }
            is AdaptyResult.Error -> {
                logMessage("adapty_issue", "Error Adapty profile: ${result.error?.message}", context)
            }
        }
    }

    /**
     * A new OfferUpdater is created on every call; it holds no state between calls.
     */
    fun updateOfferAttribute() {
        OfferUpdater().updateProfileOffer()
    }

    /**
     * Sends the current offer's label to Adapty as the custom profile attribute "active_offer".
     */
    class OfferUpdater {
        /**
         * label is the exact string written as the attribute value.
         */
        enum class Offer(val label: String) {
            NONE("none"),
            DISCOUNT40("40off"),
            DISCOUNT50("50off"),
            DISCOUNT70("70off"),
        }

        private fun getCurrentOffer(): Offer {
            return Offer.NONE
        }

        fun updateProfileOffer() {
            val currentOffer = getCurrentOffer()
            Log.d("adapty_issue", "updateOfferAttribute: currentOffer.value = ${currentOffer.label}")
            val params = AdaptyProfileParameters.Builder()
                .withCustomAttribute("active_offer", currentOffer.label)
                .build()
            Log.d("adapty_issue", "updateProfile")
            // The callback logs its error argument either way; a stack trace is printed only for a
            // non-null error.
            Adapty.updateProfile(params) { error: AdaptyError? ->
                onUpdateError(error)
            }
        }

        private fun onUpdateError(error: AdaptyError?) {
            Log.d("adapty_issue", "updateOfferAttribute error = $error")
            error?.printStackTrace()
        }
    }

    /**
     * Returns true only when subscriptionDetails exists, at least one intro phase costs exactly
     * zero, and eligibility reads as ELIGIBLE. The first two blocks only log and never decide the
     * result; the Google Billing offer list is not consulted for the answer.
     */
    fun hasTrial(prod: AdaptyPaywallProduct, context: Context): Boolean {
        logMessage("Adapty", "=== hasTrial check for product: ${prod.vendorProductId} ===", context)

        // Old API: subscription details from Adapty
        val sub = prod.subscriptionDetails
        if (sub != null) {
            logMessage("Adapty", "sub.basePlanId = ${sub.basePlanId}", context)
            logMessage("Adapty", "sub.offerId = ${sub.offerId}", context)
            val phases = sub.introductoryOfferPhases
            logMessage("Adapty", "Old API - introductoryOfferPhases count: ${phases.size}", context)
            logMessage("Adapty", "phases = $phases", context)
            if (!phases.isEmpty()) {
                // compareTo is used instead of equals because BigDecimal.equals also compares
                // scale: 0.00 equals 0 under compareTo but not under equals.
                val trial = phases.any { it.price.amount.compareTo(BigDecimal.ZERO) == 0 }
                if (trial) {
                    logMessage("Adapty", "✓ Found trial via old API (subscriptionDetails)", context)
                }
            }
        } else {
            logMessage("Adapty", "subscriptionDetails is null (old API not available)", context)
        }

        // Log the offers reported by Google Billing
        val offerDetailsList = prod.productDetails.subscriptionOfferDetails
        if (offerDetailsList != null) {
            offerDetailsList.forEachIndexed { index, offerDetail ->
                logMessage("Adapty", "--- Offer #$index ---", context)
                logMessage("Adapty", "  basePlanId: ${offerDetail.basePlanId}", context)
                logMessage("Adapty", "  offerId: ${offerDetail.offerId}", context)
                logMessage("Adapty", "  offerToken: ${offerDetail.offerToken}", context)
                logMessage("Adapty", "  offerTags: ${offerDetail.offerTags?.joinToString() ?: "empty"}", context)
                logMessage("Adapty", "  pricingPhases count: ${offerDetail.pricingPhases.pricingPhaseList.size}", context)
                val pricingPhaseList = offerDetail.pricingPhases.pricingPhaseList
                pricingPhaseList.forEachIndexed { phaseIndex, phase ->
                    logMessage(
                        "Adapty",
                        "    Phase #$phaseIndex: price=${phase.priceAmountMicros} micros (${phase.formattedPrice}), period=${phase.billingPeriod}, recurrence=${phase.recurrenceMode}",
                        context
                    )
                }
            }
        }

        // Without Adapty subscription details there is no eligibility value, so the answer is
        // false even if a Billing offer has a free phase.
        if (sub == null) {
            logMessage("Adapty", "subscriptionDetails is null - cannot determine trial, returning false", context)
            return false
        }

        // A trial needs a free intro phase and intro offer eligibility
        val eligibility = sub.introductoryOfferEligibility
        val eligibilityString = eligibility.toString()
        // Eligibility is matched through its toString text, ignoring case, so only a value that
        // renders as "ELIGIBLE" passes.
        val eligible = eligibilityString.equals("ELIGIBLE", ignoreCase = true)
        logMessage("Adapty", "basePlanId=${sub.basePlanId}, offerId=${sub.offerId}", context)
        logMessage("Adapty", "introductoryOfferEligibility=$eligibilityString", context)
        val introPhases = sub.introductoryOfferPhases
        logMessage("Adapty", "introductoryOfferPhases count: ${introPhases.size}", context)
        introPhases.forEachIndexed { index, phase ->
            logMessage(
                "Adapty",
                "  Phase $index: price=${phase.price.amount}, paymentMode=${phase.paymentMode}, periods=${phase.numberOfPeriods}",
                context
            )
        }
        if (introPhases.isEmpty()) {
            logMessage("Adapty", "No introductory phases - no trial phase configured for this user/product", context)
            return false
        }
        // Example: intro phases priced 0 and 4.99 with eligibility ELIGIBLE give true; the same
        // phases with any other eligibility give false.
        val hasFreeTrialPhase = introPhases.any { it.price.amount.compareTo(BigDecimal.ZERO) == 0 }
        if (hasFreeTrialPhase) {
            if (!eligible) {
                logMessage("Adapty", "FREE_TRIAL phase exists, but user is not eligible by introductoryOfferEligibility=$eligibilityString", context)
                return false
            }
            logMessage("Adapty", "✓ Trial available: FREE_TRIAL phase exists and introductoryOfferEligibility=ELIGIBLE", context)
            return true
        }

        logMessage("Adapty", "Found intro phases, but none is FREE_TRIAL (price > 0 for all phases)", context)
        return false
    }

    /**
     * Reads the current profile without restoring, then reports purchases through the same
     * collectPurchases path as restorePurchases.
     */
    fun getActivePurchases(
        context: Context,
        productType: ProductType,
        purchaseCallback: (List<AstroInfo>) -> Unit,
        errorCallback: (String) -> Unit
    ) {
        logMessage("adapty_issue", ">>>>>> Adapty.getActivePurchases", context)
        Adapty.getProfile { result: AdaptyResult<AdaptyProfile> ->
            onActivePurchasesProfile(context, errorCallback, productType, purchaseCallback, result)
        }
    }

    /**
     * Unwraps the profile; an error calls only errorCallback.
     */
    private fun onActivePurchasesProfile(
        context: Context,
        errorCallback: (String) -> Unit,
        productType: ProductType,
        purchaseCallback: (List<AstroInfo>) -> Unit,
        result: AdaptyResult<AdaptyProfile>
    ) {
        val profile = when (result) {
            is AdaptyResult.Error -> {
                logMessage("adapty_issue", "Adapty.getActivePurchases: getProfile error: ${result.error.message}", context)
                errorCallback(result.error.message ?: "getProfile error")
                return
            }
            is AdaptyResult.Success -> result.value
        }
        collectPurchases(context, profile, productType, purchaseCallback, "Adapty.getActivePurchases")
    }

    /**
     * Builds the AstroInfo list for one product type and always calls purchaseCallback exactly
     * once, possibly with an empty list.
     */
    private fun collectPurchases(
        context: Context,
        profile: AdaptyProfile,
        productType: ProductType,
        purchaseCallback: (List<AstroInfo>) -> Unit,
        source: String
    ) {
        logMessage("adapty_issue", "$source: AdaptyResult.Success", context)
        val purchases = arrayListOf<AstroInfo>()
        when (productType) {
            ProductType.SUBSCRIPTION -> {
                logMessage("adapty_issue", "$source: profile.subscriptions = ${profile.subscriptions}", context)
                profile.subscriptions.forEach { entry ->
                    handleSubscriptionEntry(source, context, purchases, entry)
                }
                // Access levels are used only when no active subscription entry was found.
                if (purchases.isEmpty()) {
                    logMessage("adapty_issue", "$source: purchases.isEmpty", context)
                    val premiumAccessLevel = profile.accessLevels["premium"]
                    logMessage("adapty_issue", "$source: premiumAccess = $premiumAccessLevel", context)
                    val premiumGPAccessLevel = profile.accessLevels["GP-Premium"]
                    logMessage("adapty_issue", "$source: premiumGPAccess = $premiumGPAccessLevel", context)
                    // When both levels are active, GP-Premium is preferred over premium.
                    val accessLevel = when {
                        premiumGPAccessLevel?.isActive == true -> premiumGPAccessLevel
                        premiumAccessLevel?.isActive == true -> premiumAccessLevel
                        else -> null
                    }
                    logMessage("adapty_issue", "$source: activeAccess = $accessLevel", context)
                    if (accessLevel != null) {
                        logMessage("adapty_issue", "$source: No subscriptions found, but GP-Premium access level is active - using fallback", context)
                        val vendorProductId = accessLevel.vendorProductId
                        // The access level's vendor id goes through the same normalisation as
                        // subscription keys, so the fallback reports one of the known SKUs.
                        val productId = fallbackSku(vendorProductId, accessLevel.activatedAt, accessLevel.expiresAt)
                        logMessage("adapty_issue", "$source: detectedSku = $productId", context)
                        purchases.add(
                            AstroInfo(
                                productId,
                                PurchaseState.PURCHASED,
                                parseDateToMillis(accessLevel.activatedAt),
                                parseDateToMillis(accessLevel.expiresAt),
                                ProductType.SUBSCRIPTION
                            )
                        )
                        logMessage("adapty_issue", "$source: Fallback subscription created: $productId", context)
                    }
                }
            }
            // Each non-refunded purchase becomes one entry; the "panchanga" fallback is used only
            // when the nonSubscriptions map is completely empty.
            ProductType.IN_APP -> {
                profile.nonSubscriptions.forEach { entry ->
                    handleNonSubscriptionEntry(purchases, entry)
                }
                val accessLevel = profile.accessLevels["GP-Panchanga"]
                // If the map holds only refunded purchases, it is not empty, so neither entries
                // nor the fallback are added and the list stays empty.
                if (profile.nonSubscriptions.isEmpty() && accessLevel?.isActive == true) {
                    purchases.add(
                        AstroInfo(
                            "panchanga", PurchaseState.PURCHASED,
                            parseDateToMillis(accessLevel.activatedAt), null, ProductType.IN_APP
                        )
                    )
                }
            }
        }
        purchaseCallback(purchases)
    }

    /**
     * Adds one AstroInfo for an active subscription. Its product id is normalised by fallbackSku,
     * so an unrecognised key is reported as a default SKU chosen by duration.
     */
    private fun handleSubscriptionEntry(
        source: String,
        context: Context,
        purchases: MutableList<AstroInfo>,
        entry: ImmutableMap.Entry<String, AdaptyProfile.Subscription>
    ) {
        val sub = entry.value
        val productId = entry.key
        // Example: key "gold1month1.99:monthly" is cut at the colon to "gold1month1.99", which
        // matches a listed SKU and is returned as is.
        val verifiedProductId = fallbackSku(productId, sub.activatedAt, sub.expiresAt)
        logMessage("adapty_issue", "$source: sub = $sub", context)
        if (sub.isActive == true) {
            purchases.add(
                AstroInfo(
                    verifiedProductId, PurchaseState.PURCHASED, parseDateToMillis(sub.activatedAt),
                    parseDateToMillis(sub.expiresAt), ProductType.SUBSCRIPTION, sub.vendorTransactionId
                )
            )
        }
    }

    /**
     * Each non-refunded purchase under a key adds its own entry, so a product bought twice appears
     * twice. IN_APP entries carry no end time.
     */
    private fun handleNonSubscriptionEntry(
        purchases: MutableList<AstroInfo>,
        entry: ImmutableMap.Entry<String, ImmutableList<AdaptyProfile.NonSubscription>>
    ) {
        val productId = entry.key
        val nonSubscriptions = entry.value
        nonSubscriptions.forEach { ns ->
            if (ns.isRefund != true) {
                purchases.add(
                    AstroInfo(
                        productId, PurchaseState.PURCHASED,
                        parseDateToMillis(ns.purchasedAt), null, ProductType.IN_APP
                    )
                )
            }
        }
    }

    /**
     * Built once on first use and shared by all parsing. It needs a date and time separated by
     * 'T', then accepts 0 to 9 fraction digits and an offset written either as an offset id such
     * as Z or +02:00, or as +HHmm.
     */
    private val formatter by lazy {
        DateTimeFormatterBuilder()
            .parseCaseInsensitive()
            .appendPattern("yyyy-MM-dd'T'HH:mm:ss")
            .optionalStart()
            .appendFraction(ChronoField.NANO_OF_SECOND, 0, 9, true)
            .optionalEnd()
            .optionalStart()
            .appendOffsetId()
            .optionalEnd()
            .optionalStart()
            .appendOffset("+HHmm", "+0000")
            .optionalEnd()
            .toFormatter(Locale.US)
    }

    /**
     * Null or blank input, and any text that fails to parse, give null, so callers get a missing
     * time instead of an exception. Without an offset, OffsetDateTime.parse cannot build a value
     * and the result is null.
     */
    private fun parseDateToMillis(dateString: String?): Long? {
        if (dateString.isNullOrBlank()) return null
        return try {
            // The offset is applied when converting to an Instant, so the returned milliseconds
            // are an absolute epoch time.
            OffsetDateTime.parse(dateString, formatter).toInstant().toEpochMilli()
        } catch (_: Exception) {
            null
        }
    }

    /**
     * Maps any product id to one of the listed SKUs in three stages: the id's text before the
     * first colon, then the span between the dates, then a fixed default. The result is never
     * empty.
     */
    private fun fallbackSku(vendorProductId: String, activatedAt: String?, expiresAt: String?): String {
        // 1. Try to extract productId from vendorProductId
        var productId = vendorProductId.split(":").firstOrNull() ?: ""
        if (productId.isNotEmpty()) {
            Log.d("adapty_issue", "Fallback: checking vendorProductId: $productId")
            
            // Try to detect subscription by vendorProductId
            val knownSubscriptions = listOf(
                "gold1year2023_10", "gold1month22.11", "gold1year22.11", "gold1year19.99",
                "subscription_year_new", "gold1month1.99", "subscription_gold",
                "silver1month22.11", "silver1month0.99", "subscription_silver"
            )
            
            // Matching uses contains in list order, so the first listed SKU found inside the id
            // wins; an id such as "subscription_gold_extra" returns "subscription_gold".
            for (sku in knownSubscriptions) {
                if (productId.contains(sku)) {
                    Log.i("adapty_issue", "Fallback: detected SKU from vendorProductId: $sku")
                    return sku
                }
            }
            
            // Not a known SKU
            Log.w("adapty_issue", "Fallback: vendorProductId '$productId' does not match any known SKU")
        }
        
        // 2. Try to determine by subscription duration
        val activatedAtMs = parseDateToMillis(activatedAt)
        val expiresAtMs = parseDateToMillis(expiresAt)
        
        if (activatedAtMs != null && expiresAtMs != null) {
            // Integer division drops partial days. Example: a span of 31 days and 23 hours gives
            // 31, so the yearly default is chosen; exactly 30 days gives 30, so the monthly
            // default is chosen.
            val durationDays = (expiresAtMs - activatedAtMs) / (1000L * 60 * 60 * 24)
            Log.d("adapty_issue", "Fallback: analyzing subscription duration: $durationDays days")
            
            // If duration is more than a month (e.g., > 30 days), it's probably a year
            if (durationDays > 30) {
                val sku = "gold1year2023_10" // Default year subscription
                Log.i("adapty_issue", "Fallback: detected YEAR subscription based on duration ($durationDays days)")
                return sku
            } else {
                // Less than a month - probably month subscription
                val sku = "gold1month22.11" // Default month subscription
                Log.i("adapty_issue", "Fallback: detected MONTH subscription based on duration ($durationDays days)")
                return sku
            }
        }
        
        // 3. If all else fails, return the default
        Log.w("adapty_issue", "Fallback: could not determine subscription type, defaulting to YEAR")
        // Reached when either date is missing or fails to parse.
        return "gold1year2023_10" // Default yearly subscription
    }

    /**
     * Builds the AstroInfo for a completed purchase. The SKU comes from the purchase's first
     * product id, else from the paywall product, else from the caller's productId. Type, dates and
     * token are then read from the purchase, with values from the profile for that SKU filling any
     * gaps.
     */
    private fun buildPurchaseInfo(
        purchaseSuccess: AdaptyPurchaseResult.Success,
        pr: AdaptyPaywallProduct?,
        productId: String
    ): AstroInfo {
        val profile = purchaseSuccess.profile
        val purchase = purchaseSuccess.purchase
        var sku = productId

        val purchaseItems = purchase?.products
        if (purchase != null && !purchaseItems.isNullOrEmpty()) {
            sku = purchaseItems.first()
        } else if (pr != null) {
            sku = pr.vendorProductId
        }

        val type = when {
            // The product's subscriptionDetails decide first; the profile's subscription map is
            // checked only when pr is null or has no details.
            pr?.subscriptionDetails != null -> ProductType.SUBSCRIPTION
            profile.subscriptions.containsKey(sku) -> ProductType.SUBSCRIPTION
            else -> ProductType.IN_APP
        }
        // Without a purchase object the state defaults to PURCHASED.
        val state = purchase?.let { PurchaseState.fromState(it.purchaseState) } ?: PurchaseState.PURCHASED
        val start = purchase?.purchaseTime ?: when (type) {
            ProductType.SUBSCRIPTION ->
                parseDateToMillis(profile.subscriptions[sku]?.activatedAt)
            ProductType.IN_APP ->
                profile.nonSubscriptions[sku]?.maxByOrNull { it.purchasedAt ?: "" }?.purchasedAt?.let { parseDateToMillis(it) }
        }
        // Only subscriptions get an end time, read from the profile's expiresAt for the resolved
        // SKU.
        val end = if (type == ProductType.SUBSCRIPTION) {
            parseDateToMillis(profile.subscriptions[sku]?.expiresAt)
        } else null

        return AstroInfo(sku, state, start, end, type, purchase?.purchaseToken)
    }

    /**
     * A product counts as one-time when its Billing details include a one-time purchase offer.
     */
    private fun hasOneTimePurchase(pr: AdaptyPaywallProduct) =
        pr.productDetails.oneTimePurchaseOfferDetails != null

    /**
     * Fetches the placement's paywall and records a paywall view with Adapty; no UI is shown here.
     */
    fun showPaywall(placementId: String) {
        Adapty.getPaywall(placementId) { result: AdaptyResult<AdaptyPaywall> ->
            logPaywallShown(placementId, result)
        }
    }

    private fun logPaywallShown(placementId: String, result: AdaptyResult<AdaptyPaywall>) {
        val paywall = when (result) {
            is AdaptyResult.Error -> {
                Log.e("adapty_issue", "Paywall error: ${result.error.message}")
                return
            }
            is AdaptyResult.Success -> result.value
        }

        // Any exception from logShowPaywall is caught and logged, so a failed view event never
        // reaches the caller.
        try {
            Adapty.logShowPaywall(paywall)
            Log.e("adapty_issue", "Paywall show logged for placement $placementId")
        } catch (e: Exception) {
            Log.e("adapty_issue", "Error logging paywall show: ${e.message}")
        }
    }

    /**
     * Every call appends the text to the "adapty.log" file through NavLogger and also writes it to
     * logcat at error level. The tag goes only to logcat, not to the file.
     */
    fun logMessage(tag: String, text: String, context: Context) {
        NavLogger.appendLog(context, text, "adapty.log")
        Log.e(tag, text)
    }
}
