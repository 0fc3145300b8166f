// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;

/** Shows the root view of the main component and tells the React context of the activity's life cycle. */
public class ReactActivityDelegate {
  private final Activity mActivity;
  private final String mMainComponentName;

  public ReactActivityDelegate(ReactActivity activity, String mainComponentName) {
    mActivity = activity;
    mMainComponentName = mainComponentName;
  }

  protected Context getContext() {
    return mActivity;
  }

  protected ReactRootView createRootView() {
    return new ReactRootView(getContext());
  }

  public ReactInstanceManager getReactInstanceManager() {
    return ((ReactApplication) mActivity.getApplication()).getReactNativeHost().getReactInstanceManager();
  }

  protected void onCreate(Bundle savedInstanceState) {
    // Starts the root view and sets it as content even when the main component name is null, where
    // React Native loads nothing.
    ReactRootView rootView = createRootView();
    rootView.startReactApplication(getReactInstanceManager(), mMainComponentName, savedInstanceState);
    mActivity.setContentView(rootView);
  }

  protected void onResume() {
    reactContext().onHostResume(mActivity);
  }

  protected void onDestroy() {
    reactContext().onHostDestroy();
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    reactContext().onActivityResult(mActivity, requestCode, resultCode, data);
  }

  private ReactContext reactContext() {
    return getReactInstanceManager().getCurrentReactContext();
  }
}
