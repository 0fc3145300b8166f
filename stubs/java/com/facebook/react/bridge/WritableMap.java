// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;

/** A map handed back to JavaScript; the caller reads it back by key. */
public class WritableMap {
  /**
   * A plain class here, where React Native's WritableMap is an interface.
   */
  private final Map<String, Object> mValues = new HashMap<>();

  public void putString(String key, String value) {
    mValues.put(key, value);
  }

  public void putInt(String key, int value) {
    mValues.put(key, value);
  }

  public String getString(String key) {
    return (String) mValues.get(key);
  }

  public int getInt(String key) {
    return (Integer) mValues.get(key);
  }

  @Override
  public String toString() {
    return mValues.toString();
  }
}
