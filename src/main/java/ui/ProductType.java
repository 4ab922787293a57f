package ui;

/**
 * Kind of store product: a subscription or a one-time (in-app) purchase.
 */
public enum ProductType {
    SUBSCRIPTION,
    IN_APP
}
