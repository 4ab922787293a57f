package ui;

/**
 * State of a purchase, as the store's purchase state number gives it (0 unspecified, 1 purchased,
 * 2 pending).
 */
public enum PurchaseState {
    UNSPECIFIED,
    PURCHASED,
    PENDING;

    public static PurchaseState fromState(int state) {
        switch (state) {
            case 1:
                return PURCHASED;
            case 2:
                return PENDING;
            default:
                return UNSPECIFIED;
        }
    }
}
