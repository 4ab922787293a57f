/*
 * Immutable record of one store purchase, built through either constructor and read through plain
 * getters; no field is checked or changed after construction.
 */
package ui;

/**
 * One purchase as the store reports it: the product id, its state, when it started and (for a
 * subscription) when it ends, and its purchase token. Times are epoch milliseconds; times and
 * token are null when unknown.
 */
public class AstroInfo {

    private final String productId;
    private final PurchaseState state;
    /**
     * Boxed Long so that a missing time can be null; unboxing a null getter result into a long
     * throws a NullPointerException.
     */
    private final Long startTime;
    private final Long endTime;
    private final ProductType type;
    private final String purchaseToken;

    /**
     * Shorthand for purchases with no token: it delegates with a null purchaseToken.
     */
    public AstroInfo(String productId, PurchaseState state, Long startTime, Long endTime, ProductType type) {
        this(productId, state, startTime, endTime, type, null);
    }

    public AstroInfo(String productId, PurchaseState state, Long startTime, Long endTime, ProductType type,
                     String purchaseToken) {
        this.productId = productId;
        this.state = state;
        this.startTime = startTime;
        this.endTime = endTime;
        this.type = type;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public PurchaseState getState() {
        return state;
    }

    public Long getStartTime() {
        return startTime;
    }

    public Long getEndTime() {
        return endTime;
    }

    public ProductType getType() {
        return type;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    @Override
    public String toString() {
        // Leaves the purchase token out, so the string form never contains it.
        return "AstroInfo{" + productId + ", " + state + ", " + startTime + ", " + endTime + ", " + type + "}";
    }
}
