package in.prilerex.driverapp;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;

import java.util.Arrays;
import java.util.List;

/**
 * The app's native modules, as JavaScript finds them: "AccountPickerModule" and "ActivityStartAndStop".
 */
class DriverAppPackage implements ReactPackage {

  /**
   * Each module is built with this React context; a module missing from this list cannot be
   * reached from JavaScript.
   */
  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Order does not matter: JavaScript finds each module by the name it reports, not by its
    // position.
    return Arrays.asList(new AccountPickerModule(reactContext), new ServiceStartStopModule(reactContext));
  }
}
