/*
 * Gives React Native one host, made with the application, whose package list is only
 * DriverAppPackage. AccountPickerModule and ServiceStartStopModule are therefore the native
 * modules JavaScript can reach.
 */
package in.prilerex.driverapp;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.Collections;
import java.util.List;

/**
 * Application that hands React Native the app's package of native modules.
 */
public class MainApplication extends Application implements ReactApplication {

  /**
   * The same host is always returned by getReactNativeHost, so every lookup shares one React
   * instance, including TestSupport.module's.
   */
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    protected List<ReactPackage> getPackages() {
      return Collections.singletonList(new DriverAppPackage());
    }
  };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
}
