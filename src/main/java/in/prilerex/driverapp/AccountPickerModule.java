/*
 * Exposes account lookups to JavaScript as a React Native module. pickAccount opens the system
 * account chooser, and an activity-result listener settles its promise later. primaryAccount and
 * getAccount read the account list and resolve at once. The pending picker promise is the state
 * shared between pickAccount and the listener: it is set before the chooser starts and cleared
 * once settled. Accounts cross the bridge either as a name string or as a map with type and name
 * keys.
 */
package in.prilerex.driverapp;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

public class AccountPickerModule extends ReactContextBaseJavaModule {
  /**
   * Request code that links the chooser launch in pickAccount to the result the listener accepts.
   */
  private static final int ACCOUNT_PICKER_REQUEST = 10;
  private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
  private static final String E_PICKER_CANCELLED = "E_PICKER_CANCELLED";
  private static final String E_FAILED_TO_SHOW_PICKER = "E_FAILED_TO_SHOW_PICKER";

  private static ReactApplicationContext reactApplicationContext = null;

  /**
   * Promise waiting on the open chooser, or null when none is pending.
   */
  private Promise mPickerPromise;

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
      // Results with other request codes, or arriving when no promise is waiting, are left alone.
      if (requestCode  == ACCOUNT_PICKER_REQUEST && mPickerPromise != null) {
        if (resultCode == Activity.RESULT_CANCELED) {
          mPickerPromise.reject(E_PICKER_CANCELLED, "Account picker was cancelled");
        } else if (resultCode == Activity.RESULT_OK) {
          WritableMap result = Arguments.createMap();
          // The chooser returns the picked account's type and name as extras, which become the
          // map's type and name keys.
          result.putString("type", intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE));
          result.putString("name", intent.getStringExtra(AccountManager.KEY_ACCOUNT_NAME));
          mPickerPromise.resolve(result);
        }
        // Cleared after any result with this request code, including result codes other than OK
        // and CANCELED, which settle nothing.
        mPickerPromise = null;
      }
    }
  };

  AccountPickerModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactApplicationContext = reactContext;
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  @ReactMethod
  public void primaryAccount(final Promise promise) {
    final Activity activity = getCurrentActivity();
    if (activity == null) {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity does not exist");
      return;
    }
    // Reads accounts of every type and treats the first entry as primary; an empty array resolves
    // null.
    AccountManager am = (AccountManager) activity.getSystemService(Context.ACCOUNT_SERVICE);
    Account[] accounts = am.getAccounts();
    if(accounts.length > 0) {
      promise.resolve(accounts[0].name);
    } else {
      promise.resolve(null);
    }
  }

  @ReactMethod
  public void pickAccount(Promise promise) {
    Activity currentActivity = getCurrentActivity();

    if (currentActivity == null) {
      promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity does not exist");
      return;
    }

    // Stored before launching so onActivityResult can settle it; a second call before a result
    // replaces the earlier promise, which is rejected as cancelled.
    if (mPickerPromise != null) {
      mPickerPromise.reject(E_PICKER_CANCELLED, "Account picker was replaced by a new one");
    }
    mPickerPromise = promise;

    try {
      String[] allowableAccountTypes = new String[]{"com.google", "com.google.android.legacyimap"};

      // The chooser lists only the two given account types; the null arguments leave its other
      // options unset.
      Intent pickerIntent = AccountManager.newChooseAccountIntent(null, null, allowableAccountTypes, null, null, null, null);
      pickerIntent = Intent.createChooser(pickerIntent, "Pick a account");
      currentActivity.startActivityForResult(pickerIntent, ACCOUNT_PICKER_REQUEST);
    } catch(Exception e) {
      // A launch that throws settles the stored promise now and clears it, since no result will
      // follow.
      mPickerPromise.reject(E_FAILED_TO_SHOW_PICKER, e);
      mPickerPromise = null;
    }
  }

  @ReactMethod
  public void getAccount(final Promise promise) {
    // Uses the application context stored by the constructor, so this lookup needs no current
    // activity.
    AccountManager accountManager = AccountManager.get(reactApplicationContext);
    Account[] accounts = accountManager.getAccountsByType("com.google");

    if(accounts.length > 0) {
      // Sent as {type, name}, as pickAccount does, since the bridge cannot pass an Account object.
      WritableMap result = Arguments.createMap();
      result.putString("type", accounts[0].type);
      result.putString("name", accounts[0].name);
      promise.resolve(result);
    } else {
      promise.resolve(null);
    }
  }

  @Override
  public String getName() {
    return "AccountPickerModule";
  }
}
