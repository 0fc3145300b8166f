/*
 * Drives ServiceStartStopModule, looked up as ActivityStartAndStop from a freshly opened
 * MainActivity, against Robolectric shadows of build info, location, settings, audio, power, the
 * package manager and the media player. Methods that take a promise are checked through
 * RecordingPromise. The others are checked through what the shadow application records as started
 * or stopped activities and services, read back in start order. Together the serviceStart tests
 * pin down its order: the maker's auto-start screen, at most once, then the battery optimisation
 * screen unless the app is exempt, then TrackerService.
 */
package in.prilerex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;
import android.provider.Settings;

import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ServiceStartStopModuleTest {
  private final Application app = RuntimeEnvironment.getApplication();
  /**
   * Each getNextStarted or getNextStopped call on this removes the oldest record, so repeated
   * reads walk through the starts in order and end with null.
   */
  private final ShadowApplication device = shadowOf(app);
  private final RecordingPromise promise = new RecordingPromise();
  private ActivityController<MainActivity> controller;
  private ServiceStartStopModule module;

  @Before
  public void openApp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    module = TestSupport.module(controller.get(), "ActivityStartAndStop");
  }

  @Test
  public void getManufacturerResolvesTheDevicesMaker() {
    // The module resolves a map whose manufacturer key holds Build.MANUFACTURER as set here.
    ShadowBuild.setManufacturer("vivo");
    module.getManufacturer(promise);
    assertEquals("vivo", ((WritableMap) promise.value).getString("manufacturer"));
  }

  @Test
  public void checkGpsFollowsTheGpsProvider() {
    LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    // checkGps resolves a plain boolean, not a map, that follows the GPS provider's enabled state
    // at call time.
    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    module.checkGps(promise);
    assertEquals(true, promise.value);

    shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    module.checkGps(promise);
    assertEquals(false, promise.value);
  }

  @Test
  public void overlaysWithoutPermissionOpenTheOverlaySettings() {
    // Without the overlay permission, requestDrawOverlays resolves false at once. It also opens
    // the overlay permission screen for this package with request code 10101. Once the permission
    // is granted, it resolves true and starts nothing.
    ShadowSettings.setCanDrawOverlays(false);
    module.canDrawOverlays(promise);
    assertEquals(false, promise.value);

    // A separate promise keeps requestDrawOverlays' result apart from the canDrawOverlays result
    // held in promise.
    RecordingPromise request = new RecordingPromise();
    module.requestDrawOverlays(request);
    assertEquals(false, request.value);
    IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
    assertEquals(10101, started.requestCode);
    assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.intent.getAction());
    assertEquals("package:in.prilerex.driverapp", started.intent.getDataString());

    ShadowSettings.setCanDrawOverlays(true);
    module.canDrawOverlays(promise);
    assertEquals(true, promise.value);
    module.requestDrawOverlays(request);
    assertEquals(true, request.value);
    assertNull(shadowOf(controller.get()).getNextStartedActivityForResult());
  }

  @Test
  public void checkLocationSettingsResolvesTheLocationMode() {
    // Example: with LOCATION_MODE_BATTERY_SAVING stored, the resolved map's gps_mode equals that
    // same constant, so the mode is passed through unchanged.
    Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_BATTERY_SAVING);
    module.checkLocationSettings(promise);
    assertEquals(Settings.Secure.LOCATION_MODE_BATTERY_SAVING, ((WritableMap) promise.value).getInt("gps_mode"));
  }

  @Test
  public void increaseSoundSetsMusicToItsMaximum() {
    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    // Starting at volume 1 shows that increaseSound sets STREAM_MUSIC to getStreamMaxVolume, not
    // one step up.
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
    module.increaseSound();
    assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void serviceStartAsksForTheBatteryExemptionThenStartsTracking() {
    // With no exemption and no auto-start screen for the maker, serviceStart opens one screen,
    // battery optimisation for this package, and then starts TrackerService. The null check proves
    // that no second screen opened.
    module.serviceStart();

    Intent battery = device.getNextStartedActivity();
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.getAction());
    assertEquals("package:in.prilerex.driverapp", battery.getDataString());
    assertNull(device.getNextStartedActivity());
    assertEquals(TrackerService.class.getName(), device.getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void exemptAppStartsTrackingWithoutTheBatteryScreen() {
    PowerManager powerManager = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
    // Marking the package as ignoring battery optimisations skips that screen, leaving only the
    // TrackerService start.
    shadowOf(powerManager).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    module.serviceStart();

    assertNull(device.getNextStartedActivity());
    assertEquals(TrackerService.class.getName(), device.getNextStartedService().getComponent().getClassName());
  }

  @Test
  public void makersAutoStartScreenOpensOnce() {
    // For xiaomi with the auto-start activity registered, the first serviceStart opens it before
    // the battery screen and stores CheckedAutoStartBrand as yes in the prefs file. The second
    // call opens only the battery screen.
    ShadowBuild.setManufacturer("xiaomi");
    ComponentName autoStart = new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(autoStart);

    module.serviceStart();
    assertEquals(autoStart, device.getNextStartedActivity().getComponent());
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, device.getNextStartedActivity().getAction());
    assertEquals("yes", app.getSharedPreferences("prefs", 0).getString("CheckedAutoStartBrand", ""));

    module.serviceStart();
    assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, device.getNextStartedActivity().getAction());
    assertNull(device.getNextStartedActivity());
  }

  @Test
  public void startActivityBringsMainActivityForward() {
    // startActivity is static, so it needs no module instance. Masking with the four flags checks
    // that each is set while ignoring any others.
    ServiceStartStopModule.startActivity();
    Intent started = device.getNextStartedActivity();
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    int flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
        | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT;
    assertEquals(flags, started.getFlags() & flags);
  }

  @Test
  public void playMusicLoopsTheRingtoneUntilStopMusic() {
    // Robolectric's MediaPlayer plays only data sources it has been told about, so the raw
    // ringtone URI is given a 1000 ms duration first. playMusic starts MusicService, which
    // Robolectric records but does not run, so the test builds it from that intent.
    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://in.prilerex.driverapp/" + R.raw.ringtone),
        new ShadowMediaPlayer.MediaInfo(1000, 0));
    module.playMusic();
    ServiceController<MusicService> music = Robolectric.buildService(MusicService.class, device.getNextStartedService())
        .create().startCommand(0, 1);
    // mp is the service's player, which must be playing and looping once startCommand has run.
    MediaPlayer player = music.get().mp;
    assertTrue(player.isPlaying());
    assertTrue(player.isLooping());

    // stopMusic must stop MusicService, and destroying the service must leave its player in the
    // END state, that is, released.
    module.stopMusic();
    assertEquals(MusicService.class.getName(), device.getNextStoppedService().getComponent().getClassName());
    music.destroy();
    assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
  }
}
