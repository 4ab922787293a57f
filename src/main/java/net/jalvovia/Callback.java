/*
 * Receives the outcome of a queued call: either an I/O failure or a response.
 */
package net.jalvovia;

import okhttp3.Response;

import java.io.IOException;

public interface Callback {

  void onFailure(Call call, IOException e);

  void onResponse(Call call, Response response);

}
