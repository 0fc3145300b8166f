/*
 * Checks the app's reaction to a boot broadcast. When driver_id is stored in
 * wit_player_shared_preferences, ACTION_BOOT_COMPLETED opens MainActivity in a new task.
 * ACTION_REBOOT, or an empty driver_id, opens nothing.
 */
package in.prilerex.driverapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootCompleteReceiverTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /**
   * Stores the driver id, sends the broadcast and idles the main looper so the receiver runs
   * before the next started activity is read. A null result means nothing was opened.
   */
  private Intent startedAfter(String action, String driverId) {
    app.getSharedPreferences("wit_player_shared_preferences", 0).edit().putString("driver_id", driverId).apply();
    app.sendBroadcast(new Intent(action));
    shadowOf(Looper.getMainLooper()).idle();
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void bootWithAStoredDriverOpensTheApp() {
    Intent started = startedAfter(Intent.ACTION_BOOT_COMPLETED, "42");
    assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    // The new-task flag is required when an activity is started from a receiver rather than from
    // an activity.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
  }

  @Test
  public void rebootOrNoDriverOpensNothing() {
    assertNull(startedAfter(Intent.ACTION_REBOOT, "42"));
    // An empty driver_id counts as no driver.
    assertNull(startedAfter(Intent.ACTION_BOOT_COMPLETED, ""));
  }
}
