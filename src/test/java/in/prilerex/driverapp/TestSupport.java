package in.prilerex.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.ReactApplication;

import java.util.function.BooleanSupplier;

/** What the tests share: a module as MainActivity's React host registered it, and waiting on the main looper. */
class TestSupport {

  @SuppressWarnings("unchecked")
  static <T> T module(Activity activity, String name) {
    return (T) ((ReactApplication) activity.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext().getNativeModule(name);
  }

  /** Runs the main looper until done holds or the time is up; false when the time ran out. */
  static boolean idleUntil(BooleanSupplier done, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean()) {
      if (System.currentTimeMillis() > end) {
        return false;
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    return true;
  }
}
