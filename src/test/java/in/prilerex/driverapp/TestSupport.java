package in.prilerex.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.ReactApplication;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: a module as MainActivity's React host registered it, the device's GPS fixes and waiting on the main looper. */
class TestSupport {

  @SuppressWarnings("unchecked")
  static <T> T module(Activity activity, String name) {
    // getCurrentReactContext is null until the React context exists; MainActivity's setup creates
    // it first.
    return (T) ((ReactApplication) activity.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getCurrentReactContext().getNativeModule(name);
  }

  /** Runs the main looper until done holds or the time is up; false when the time ran out. */
  static boolean idleUntil(BooleanSupplier done, long millis) {
    long end = System.currentTimeMillis() + millis;
    while (!done.getAsBoolean()) {
      // The condition is checked before idling, so a condition that already holds returns at once,
      // even with 0 ms.
      if (System.currentTimeMillis() > end) {
        return false;
      }
      shadowOf(Looper.getMainLooper()).idle();
      try {
        // The real sleep gives server threads time to answer, since idle only runs work already
        // queued on the main thread.
        Thread.sleep(10);
      } catch (InterruptedException e) {
        throw new RuntimeException(e);
      }
    }
    return true;
  }

  /** Delivers a GPS fix as the device does, no sooner than the 30 s interval that the tracker asks for. */
  static void deliverFix(LocationManager locationManager, double latitude, double longitude, long fixTime) {
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(latitude);
    location.setLongitude(longitude);
    location.setAccuracy(5f);
    location.setTime(fixTime);
    // The clock moves ahead 30 s before elapsed time is read, so each fix arrives at least one
    // interval after the last.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf(locationManager).simulateLocation(location);
  }
}
