/*
 * Declares a cancellable HTTP call over OkHttp requests that runs synchronously or is queued with
 * a callback, plus a factory that creates calls.
 */
package net.jalvovia;

import okhttp3.Request;
import okhttp3.Response;

public  interface Call extends Cloneable {

 void enqueue(Callback responseCallback);

 Response execute();

 void cancel();

 Request request();

 boolean isCanceled();

 public interface Factory {

  Call newCall(Request request);

 }

}
