/*
 * Exercises AccountPickerModule as MainActivity's React host registered it, with Robolectric's
 * shadow AccountManager supplying accounts and the shadow activity recording what the module
 * starts for a result. openApp opens MainActivity afresh for each test. One RecordingPromise is
 * shared within a test, so a later call overwrites the value or code left by an earlier one. The
 * cases cover the first account of any type, the first Google account, a picked account, a
 * cancelled picker and calls made after the activity is destroyed.
 */
package in.prilerex.driverapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.WritableMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class AccountPickerModuleTest {
  private ActivityController<MainActivity> controller;
  private AccountPickerModule module;
  private final RecordingPromise promise = new RecordingPromise();

  @Before
  public void openApp() {
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    module = TestSupport.module(controller.get(), "AccountPickerModule");
  }

  /**
   * Registers the account on the application's shadow AccountManager, so AccountManager lookups
   * made in this test see it.
   */
  private void addAccount(String name, String type) {
    shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
  }

  @Test
  public void primaryAccountResolvesTheFirstAccountsNameOrNull() {
    module.primaryAccount(promise);
    assertTrue(promise.settled);
    assertNull(promise.value);

    // The account's type is com.example, so primaryAccount resolves the first account's name
    // whatever its type.
    addAccount("driver@example.com", "com.example");
    module.primaryAccount(promise);
    assertEquals("driver@example.com", promise.value);
  }

  @Test
  public void pickedAccountResolvesItsTypeAndName() {
    module.pickAccount(promise);

    // pickAccount starts its screen for a result with request code 10. The started intent carries
    // another intent in Intent.EXTRA_INTENT, and that inner intent holds the allowableAccountTypes
    // list the picker is limited to.
    IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
    assertEquals(10, started.requestCode);
    Intent chooser = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertArrayEquals(new String[]{"com.google", "com.google.android.legacyimap"},
        chooser.getStringArrayExtra("allowableAccountTypes"));

    // Feeding RESULT_OK with the type and name extras back to the activity reaches the module's
    // result handling. That handling resolves a map with the keys type and name.
    shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_OK, new Intent()
        .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google")
        .putExtra(AccountManager.KEY_ACCOUNT_NAME, "driver@example.com"));
    WritableMap account = (WritableMap) promise.value;
    assertEquals("com.google", account.getString("type"));
    assertEquals("driver@example.com", account.getString("name"));
  }

  @Test
  public void cancelledPickRejects() {
    module.pickAccount(promise);
    IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
    // RESULT_CANCELED with null data must reject with E_PICKER_CANCELLED rather than resolve.
    shadowOf(controller.get()).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
    assertEquals("E_PICKER_CANCELLED", promise.code);
  }

  @Test
  public void withoutCurrentActivityPickAndPrimaryAccountReject() {
    // Destroying the activity leaves the module with no current activity. Both pickAccount and
    // primaryAccount then reject with E_ACTIVITY_DOES_NOT_EXIST.
    controller.pause().stop().destroy();
    module.pickAccount(promise);
    assertEquals("E_ACTIVITY_DOES_NOT_EXIST", promise.code);

    // A fresh promise is needed because the shared one already holds the same code from
    // pickAccount, which would make the second check pass on its own.
    RecordingPromise primary = new RecordingPromise();
    module.primaryAccount(primary);
    assertEquals("E_ACTIVITY_DOES_NOT_EXIST", primary.code);
  }

  @Test
  public void getAccountResolvesTheFirstGoogleAccountOrNull() {
    // An account of another type is skipped, so getAccount resolves null until a com.google
    // account exists. It then resolves a map of that account's type and name.
    addAccount("other@example.com", "com.example");
    module.getAccount(promise);
    assertTrue(promise.settled);
    assertNull(promise.value);

    addAccount("driver@gmail.com", "com.google");
    module.getAccount(promise);
    WritableMap account = (WritableMap) promise.value;
    assertEquals("com.google", account.getString("type"));
    assertEquals("driver@gmail.com", account.getString("name"));
  }
}
