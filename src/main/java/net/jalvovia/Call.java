package net.jalvovia;

/**
 * A single request exchange, run synchronously with execute or asynchronously with enqueue.
 */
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
