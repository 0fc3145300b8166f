// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react.bridge;

/** Settles a JavaScript call; the caller hands it in. */
public interface Promise {
  void resolve(Object value);

  void reject(String code, String message);

  void reject(String code, Throwable throwable);

  void reject(Throwable throwable);
}
