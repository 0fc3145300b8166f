/*
 * Runs the app on the build machine as a printed walk-through that asserts nothing. It launches
 * MainActivity as the launcher would, copies chosen system properties into the driver settings,
 * sets GPS from the gps property, then calls serviceStart and runs the TrackerService it starts.
 * Next it delivers the fixes named in the fixes property one by one. After each fix it waits for
 * the server's answer to open MainActivity and prints the tracker's new log lines. Finally it
 * calls serviceStop and destroys the tracker.
 */
package in.prilerex.driverapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactRootView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;


/**
 * The app's start on this machine (run with -Dtest=Start, see README): Robolectric launches it as the launcher does,
 * then this does the JavaScript screen's part (settings, serviceStart) and the device's (GPS state, fixes).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
  /**
   * Only these keys are copied from system properties. For example, -Ddriver_id=42 stores
   * driver_id as 42; keys with no property stay unset.
   */
  private static final String[] SETTINGS = {"driver_id", "driver_token", "booking_id", "driver_app_domain",
      "polling_data_switch", "rabbitmq_domain", "rabbitmq_routingkey"};

  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Count of TrackerService log lines already printed, so each awaitAnswer prints only lines
   * logged since the previous call.
   */
  private int logsShown;

  @Test
  public void run() {
    System.out.println("Application: " + app.getClass().getName());
    MainActivity activity = Robolectric.buildActivity(MainActivity.class,
        new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
    ReactRootView rootView = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    System.out.println("MainActivity shows " + rootView.getJSModuleName() + " (Fabric " + rootView.isFabric() + ")");

    SharedPreferences.Editor settings = app.getSharedPreferences("wit_player_shared_preferences", 0).edit();
    for (String key : SETTINGS) {
      if (System.getProperty(key) != null) {
        settings.putString(key, System.getProperty(key));
        System.out.println("setting " + key + " = " + System.getProperty(key));
      }
    }
    settings.apply();

    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // GPS is on unless the gps property is exactly off; a missing property or any other value
    // counts as on.
    boolean gpsOn = !"off".equals(System.getProperty("gps"));
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, gpsOn);
    System.out.println("GPS " + (gpsOn ? "on" : "off"));

    ServiceStartStopModule module = TestSupport.module(activity, "ActivityStartAndStop");
    System.out.println("ActivityStartAndStop.serviceStart()");
    module.serviceStart();
    // Drains every screen serviceStart opened, such as the battery optimisation screen. Without
    // this, the peek in awaitAnswer would see one of those instead of what the server's answer
    // opens.
    for (Intent screen; (screen = shadowOf(app).getNextStartedActivity()) != null; ) {
      System.out.println("  opened " + screen);
    }
    // Robolectric records the service start without running it, so the tracker is built from that
    // intent and started by hand. Idling then runs what its start posted to the main looper.
    Intent trackerIntent = shadowOf(app).getNextStartedService();
    System.out.println("  started " + trackerIntent);
    ServiceController<TrackerService> tracker = Robolectric.buildService(TrackerService.class, trackerIntent)
        .create().startCommand(0, 1);
    shadowOf(Looper.getMainLooper()).idle();
    System.out.println("TrackerService in the foreground on channel "
        + shadowOf(tracker.get()).getLastForegroundNotification().getChannelId());
    // With GPS off, no fix arrives, and the tracker's timer is what reports, so the run waits for
    // that answer here.
    if (!gpsOn) {
      awaitAnswer();
    }

    // fixes is a semicolon-separated list of latitude,longitude,seconds. For example,
    // 12.97,77.59,0;12.99,77.59,60 gives two fixes timed now and 60 s later. The empty check is
    // needed because splitting an empty string gives one empty entry, which would fail to parse.
    String fixes = System.getProperty("fixes", "");
    for (String fix : fixes.isEmpty() ? new String[0] : fixes.split(";")) {
      String[] parts = fix.split(",");
      System.out.println("fix " + fix + " (latitude, longitude, seconds)");
      TestSupport.deliverFix(locationManager, Double.parseDouble(parts[0]), Double.parseDouble(parts[1]),
          System.currentTimeMillis() + Long.parseLong(parts[2]) * 1000);
      awaitAnswer();
    }

    System.out.println("ActivityStartAndStop.serviceStop()");
    module.serviceStop();
    tracker.destroy();
    // isForegroundStopped is negated, so this prints foreground false once the service has left
    // the foreground.
    System.out.println("  TrackerService stopped: foreground " + !shadowOf(tracker.get()).isForegroundStopped());
  }

  /** Waits up to five seconds for the server's answer to open MainActivity, printing the tracker's log. */
  private void awaitAnswer() {
    // peek leaves the activity queued so it can be taken and printed below; each answer gets up to
    // 5000 ms.
    boolean opened = TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
    List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TrackerService");
    for (ShadowLog.LogItem item : logs.subList(logsShown, logs.size())) {
      System.out.println("  log: " + item.msg);
    }
    logsShown = logs.size();
    System.out.println(opened ? "  the server's answer opened " + shadowOf(app).getNextStartedActivity()
        : "  nothing opened within 5 s");
  }
}
