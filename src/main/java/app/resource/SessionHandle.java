/*
 * Exposes an asynchronous result as its source, together with a close operation.
 */
package app.resource;

import async.AsyncResult;

public interface SessionHandle {
  AsyncResult getSource();

  void close();
}
