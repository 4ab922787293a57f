/*
 * Declares a hook that handles a request through a chain, which can proceed to the next step.
 */
package net.jalvovia;

import okhttp3.Request;
import okhttp3.Response;

public interface Interceptor {

 Response intercept(Chain chain);

 public interface Chain {

  Response proceed(Request request);

  Call call();

  Request request();

 }

}
