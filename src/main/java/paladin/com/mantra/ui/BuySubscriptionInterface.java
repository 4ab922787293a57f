/*
 * One callback, updateSubscription, for classes told about subscription changes.
 */
package paladin.com.mantra.ui;

public interface BuySubscriptionInterface {

    void updateSubscription();
}
