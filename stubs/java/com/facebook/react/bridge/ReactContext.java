// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The context that native modules share: the current activity, its results and the modules by name. */
public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> mNativeModules = new HashMap<>();
  private final List<ActivityEventListener> mActivityEventListeners = new CopyOnWriteArrayList<>();
  private Activity mCurrentActivity;

  public ReactContext(Context base) {
    super(base);
  }

  public void initializeWithModules(List<NativeModule> modules) {
    for (NativeModule module : modules) {
      mNativeModules.put(module.getName(), module);
    }
  }

  public NativeModule getNativeModule(String moduleName) {
    return mNativeModules.get(moduleName);
  }

  public Activity getCurrentActivity() {
    return mCurrentActivity;
  }

  /**
   * Only records the activity in this stub, unlike React Native's ReactContext, which also tells
   * its registered lifecycle event listeners that the host resumed.
   */
  public void onHostResume(Activity activity) {
    mCurrentActivity = activity;
  }

  public void onHostDestroy() {
    mCurrentActivity = null;
  }

  public void addActivityEventListener(ActivityEventListener listener) {
    mActivityEventListeners.add(listener);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    for (ActivityEventListener listener : mActivityEventListeners) {
      listener.onActivityResult(activity, requestCode, resultCode, data);
    }
  }

  public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
    getCurrentActivity().startActivityForResult(intent, code, bundle);
    return true;
  }
}
