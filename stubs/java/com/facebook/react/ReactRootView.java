// Stand-in for React Native (the host that loads this app), written for this project: no JavaScript runs.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

/** The view that the JavaScript component would render into. */
public class ReactRootView extends FrameLayout {
  private boolean mIsFabric;
  private String mJSModuleName;

  public ReactRootView(Context context) {
    super(context);
  }

  public void setIsFabric(boolean isFabric) {
    mIsFabric = isFabric;
  }

  public boolean isFabric() {
    return mIsFabric;
  }

  public String getJSModuleName() {
    return mJSModuleName;
  }

  /**
   * Ignores initialProperties and renders nothing, unlike React Native.
   */
  public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName, Bundle initialProperties) {
    mJSModuleName = moduleName;
    reactInstanceManager.createReactContextInBackground();
  }
}
