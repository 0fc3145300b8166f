// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react;

import android.app.Application;

import java.util.List;

/** Holds the application's instance manager, built once from the packages that getPackages returns. */
public abstract class ReactNativeHost {
  private final Application mApplication;
  private ReactInstanceManager mReactInstanceManager;

  protected ReactNativeHost(Application application) {
    mApplication = application;
  }

  public ReactInstanceManager getReactInstanceManager() {
    if (mReactInstanceManager == null) {
      mReactInstanceManager = new ReactInstanceManager(mApplication, getPackages());
    }
    return mReactInstanceManager;
  }

  protected abstract List<ReactPackage> getPackages();
}
