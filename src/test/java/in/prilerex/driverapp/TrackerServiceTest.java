/*
 * Runs TrackerService under Robolectric against a LocalServer that always answers that a trip is
 * pending. The driver settings point the app's domain at that server. Fixes go in through the
 * shadow LocationManager, and each test reads what the service posted from the server's queue, or
 * null when nothing came in time. The cases cover the foreground notification, the record posted
 * for a fix, the limit of one post per minute of fix time, the broker route for
 * polling_data_switch 2, the GPS-off timer report, recognised user activity and the release of
 * everything on stop.
 */
package in.prilerex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Base64;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TrackerServiceTest {
  /**
   * A fixed base makes the spacing between fixes depend only on the secondsLater offsets, not on
   * the wall clock.
   */
  private static final long FIX_TIME = 1_700_000_000_000L;

  private final Application app = RuntimeEnvironment.getApplication();
  private final LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
  private final SharedPreferences settings = app.getSharedPreferences("wit_player_shared_preferences", 0);
  private LocalServer server;
  private ServiceController<TrackerService> tracker;

  @Before
  public void storeDriverSettings() throws Exception {
    // Session keeps the preferences of the first context that it saw, which an earlier test's may be.
    ReflectionHelpers.setStaticField(Session.class, "instance", null);
    // The pending value "true" in this answer is what lets the tests see the tracker open
    // MainActivity.
    server = new LocalServer("{\"data\":{\"pending\":\"true\"},\"routed\":true}");
    // The token is sent unchanged after Basic. The domain is the server URL with its trailing
    // slash, and the tracker appends sendpollingdata to it.
    settings.edit()
        .putString("driver_id", "42")
        .putString("driver_token", "dG9rZW4=")
        .putString("booking_id", "7")
        .putString("driver_app_domain", server.url())
        .apply();
    // Every test starts with GPS enabled; the GPS-off test turns it off itself.
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
  }

  @After
  public void stop() {
    // Only a tracker still holding timer_gps is destroyed here, since
    // serviceStopReleasesEverything has already destroyed its own and left timer_gps null.
    if (tracker != null && tracker.get().timer_gps != null) {
      tracker.destroy();
    }
    server.stop();
  }

  private void startTracking() {
    // Only create is called, and that is enough for tracking to begin. Idling runs what create
    // posted to the main looper before the test continues.
    tracker = Robolectric.buildService(TrackerService.class).create();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void deliverFix(double latitude, long secondsLater) {
    TestSupport.deliverFix(locationManager, latitude, 77.59, FIX_TIME + secondsLater * 1000);
  }

  private static JSONObject record(LocalServer.Request request) throws Exception {
    // The body's data field is a JSON string holding an array, so it is parsed a second time; the
    // record is that array's first element.
    return new org.json.JSONArray(new JSONObject(request.body).getString("data")).getJSONObject(0);
  }

  private boolean mainActivityOpens() {
    // Waits up to 5 s for any started activity, then takes it and requires it to be MainActivity.
    return TestSupport.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 5000)
        && shadowOf(app).getNextStartedActivity().getComponent().getClassName().equals(MainActivity.class.getName());
  }

  @Test
  public void runsInTheForegroundWithTheTrackerNotification() {
    startTracking();
    Notification notification = shadowOf(tracker.get()).getLastForegroundNotification();
    // The service goes to the foreground with id 2 on the default channel, using the launcher's
    // foreground icon.
    assertEquals(2, shadowOf(tracker.get()).getLastForegroundNotificationId());
    assertEquals("default", notification.getChannelId());
    assertEquals(R.mipmap.ic_launcher_foreground, notification.getSmallIcon().getResId());
  }

  @Test
  public void fixIsPostedAndAPendingTripOpensTheApp() throws Exception {
    startTracking();
    deliverFix(12.97, 0);

    LocalServer.Request request = server.await(5000);
    assertEquals("/sendpollingdata", request.path);
    assertEquals("Basic dG9rZW4=", request.authorization);
    assertEquals("42", new JSONObject(request.body).getString("driver_id"));
    JSONObject record = record(request);
    // Example: one fix at 12.97, 77.59 with accuracy 5 and nothing recognised gives type 5,
    // gps_status 1, accuracy 5.0 and user_activity 99.
    assertEquals("5", record.getString("type"));
    assertEquals(12.97, record.getDouble("latitude"), 0);
    assertEquals(77.59, record.getDouble("longitude"), 0);
    assertEquals(1, record.getInt("gps_status"));
    assertEquals(5.0, record.getDouble("accuracy"), 0);
    assertEquals("99", record.getString("user_activity"));
    assertTrue(mainActivityOpens());
  }

  @Test
  public void atMostOneFixIsPostedPerMinuteOfFixTime() throws Exception {
    // Fixes at 0, 30 and 60 s after FIX_TIME: the one at 30 s is dropped because it is under a
    // minute after the last posted fix, and the one at 60 s is posted. The spacing counts on fix
    // time, even though deliverFix also moves the looper 30 s.
    startTracking();
    deliverFix(12.97, 0);
    assertEquals(12.97, record(server.await(5000)).getDouble("latitude"), 0);
    deliverFix(12.98, 30);
    assertNull(server.await(1000));
    deliverFix(12.99, 60);
    assertEquals(12.99, record(server.await(5000)).getDouble("latitude"), 0);
  }

  @Test
  public void switchTwoPublishesThroughTheBroker() throws Exception {
    // Switch 2 posts to the rabbitmq_domain URL instead of sendpollingdata. The request uses Basic
    // credentials built from fixed text in the app rather than from the driver token, the
    // amq.direct exchange, the DriverappStaging routing key and the polling body as a string
    // payload.
    settings.edit().putString("polling_data_switch", "2")
        .putString("rabbitmq_domain", server.url() + "api/exchanges/%2F/amq.direct/publish").apply();
    startTracking();
    deliverFix(12.97, 0);

    LocalServer.Request request = server.await(5000);
    assertEquals("/api/exchanges/%2F/amq.direct/publish", request.path);
    assertEquals("Basic " + Base64.encodeToString("Test:RABBITMQ_PASSWORD".getBytes(), Base64.NO_WRAP), request.authorization);
    JSONObject publish = new JSONObject(request.body);
    assertEquals("amq.direct", publish.getString("name"));
    assertEquals("DriverappStaging", publish.getString("routing_key"));
    assertEquals("string", publish.getString("payload_encoding"));
    // In AMQP, delivery_mode 2 marks the message as persistent.
    assertEquals(2, publish.getJSONObject("properties").getInt("delivery_mode"));
    assertEquals("42", new JSONObject(publish.getString("payload")).getString("driver_id"));
    assertTrue(mainActivityOpens());
  }

  @Test
  public void switchTwoWithoutABrokerSendsNothing() {
    // With switch 2 and no rabbitmq_domain, nothing reaches the server, so there is no fallback to
    // sendpollingdata.
    settings.edit().putString("polling_data_switch", "2").apply();
    startTracking();
    deliverFix(12.97, 0);
    assertNull(server.await(1500));
  }

  @Test
  public void gpsOffIsReportedByTheTimerAndGpsOnIsNot() throws Exception {
    // With GPS on and no fix, nothing is posted within 1 s. The first tracker is destroyed so that
    // only the second one, started with GPS off, can post.
    startTracking();
    assertNull(server.await(1000));
    tracker.destroy();

    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    startTracking();
    LocalServer.Request request = server.await(5000);
    assertEquals("/sendpollingdata", request.path);
    // The GPS-off timer record carries latitude 0.0 and gps_status and user_activity 0.
    JSONObject record = record(request);
    assertEquals("0.0", record.getString("latitude"));
    assertEquals("0", record.getString("gps_status"));
    assertEquals("0", record.getString("user_activity"));
  }

  @Test
  public void lastConfidentActivityGoesWithTheNextFix() throws Exception {
    startTracking();
    // Three detections with confidences 80, 60 and 50 come in, and the next fix carries type 2
    // rather than type 0, whose confidence is highest.
    ActivityRecognitionClient.deliver(app, new ActivityRecognitionResult(Arrays.asList(
        new DetectedActivity(0, 80),
        new DetectedActivity(2, 60),
        new DetectedActivity(3, 50)), FIX_TIME, 0));
    // The detection arrives as a start of UserActivityIntentService, which Robolectric only
    // records, so the test builds the service from that intent and handles it.
    Intent detection = shadowOf(app).getNextStartedService();
    Robolectric.buildIntentService(UserActivityIntentService.class, detection).create().handleIntent();

    deliverFix(12.97, 0);
    assertEquals("2", record(server.await(5000)).getString("user_activity"));
  }

  @Test
  public void serviceStopReleasesEverything() {
    startTracking();
    // serviceStop goes through ServiceStartStopModule, so the module is taken from a newly opened
    // MainActivity.
    ServiceStartStopModule module = TestSupport.module(Robolectric.buildActivity(MainActivity.class).setup().get(), "ActivityStartAndStop");
    PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
    assertTrue(wakeLock.isHeld());
    // The location client is suspended and connects again.
    ((GoogleApiClient) ReflectionHelpers.getField(tracker.get(), "mGoogleApiClient")).connect();
    shadowOf(Looper.getMainLooper()).idle();

    // After serviceStop and destroy, the tracker must hold nothing: no location listeners, no
    // recognition requests, no timer_gps, no held wake lock and no foreground state.
    module.serviceStop();
    assertEquals(TrackerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    tracker.destroy();
    assertTrue(shadowOf(locationManager).getLocationUpdateListeners().isEmpty());
    assertTrue(ActivityRecognitionClient.REQUESTED.isEmpty());
    assertNull(tracker.get().timer_gps);
    assertFalse(wakeLock.isHeld());
    assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    assertTrue(shadowOf(tracker.get()).isForegroundStopped());
  }
}
