// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react.bridge;

public interface NativeModule {
  String getName();
}
