package ui;

/**
 * A subscription status as the radio server or the store reports it: the product name ("error"
 * when there is none) and the time it expires, in milliseconds (0 when unknown).
 */
public class RadioStatus {

    private final String status;
    private final long expiry;

    public RadioStatus(String status, long expiry) {
        this.status = status;
        this.expiry = expiry;
    }

    public String getStatus() {
        return status;
    }

    public long getExpiry() {
        return expiry;
    }
}
