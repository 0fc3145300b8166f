// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react;

import android.content.Context;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.ArrayList;
import java.util.List;

/** Builds the React context, with the native modules of every package, the first time a root view starts. */
public class ReactInstanceManager {
  private final Context mApplicationContext;
  private final List<ReactPackage> mPackages;
  private ReactApplicationContext mCurrentReactContext;

  ReactInstanceManager(Context applicationContext, List<ReactPackage> packages) {
    mApplicationContext = applicationContext;
    mPackages = packages;
  }

  /**
   * Builds at once on the calling thread, where React Native builds in the background.
   */
  public void createReactContextInBackground() {
    if (mCurrentReactContext != null) {
      return;
    }
    ReactApplicationContext reactContext = new ReactApplicationContext(mApplicationContext);
    List<NativeModule> modules = new ArrayList<>();
    for (ReactPackage reactPackage : mPackages) {
      modules.addAll(reactPackage.createNativeModules(reactContext));
    }
    reactContext.initializeWithModules(modules);
    mCurrentReactContext = reactContext;
  }

  public ReactApplicationContext getCurrentReactContext() {
    return mCurrentReactContext;
  }
}
