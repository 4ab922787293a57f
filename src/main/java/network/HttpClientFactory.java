/*
 * Lazily builds one shared OkHttpClient and hands the same instance to every caller.
 */
package network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one HTTP client every request to the app's server goes through, so that they share its
 * connection pool and time-outs.
 */
public final class HttpClientFactory {

    private static OkHttpClient client;

    private HttpClientFactory() {
    }

    // Built on first use; a request that gets no answer within 30 seconds fails.
    public static synchronized OkHttpClient getClient() {
        // The method is synchronized on the class, so two threads asking at once cannot each build
        // a client; connect and read get 30 seconds each.
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
