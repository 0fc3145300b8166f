/*
 * Gives JavaScript, under the name ActivityStartAndStop, device checks and controls the driver app
 * relies on. It reports maker, GPS, location mode and overlay permission, raises music volume,
 * starts and stops the tracker and music services, and brings MainActivity forward. The React
 * context sits in a static field so that static helpers can use it. serviceStart is the involved
 * path: it may open the battery-optimization and maker auto-start screens before starting
 * TrackerService. A flag in the prefs file records that the auto-start screen was opened, so later
 * starts skip it.
 */
package in.prilerex.driverapp;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;

import java.util.List;

public class ServiceStartStopModule extends ReactContextBaseJavaModule{

    /**
     * Set only by shareEvents, so it is a separate object from any module built directly through
     * the constructor.
     */
    private static ServiceStartStopModule instance = null;
    /**
     * Static so that the static startActivity and shareEvents can reach it; each newly constructed
     * module overwrites it.
     */
    private static ReactApplicationContext reactApplicationContext = null;
    static Intent musicServiceIntent;
    /**
     * Loaded in serviceStart and read by checkBrand, so checkBrand depends on serviceStart having
     * loaded it first.
     */
    private SharedPreferences mPrefs;
    public static final int REQUEST_CODE = 10101;

    ServiceStartStopModule(ReactApplicationContext reactContext) {
        super(reactContext);
        reactApplicationContext = reactContext;
    }

    /**
     * Builds the instance from whatever context the constructor last stored, which is null before
     * any module exists.
     */
    static ServiceStartStopModule shareEvents() {
        if (instance == null) {
            instance = new ServiceStartStopModule(reactApplicationContext);
        }
        return instance;
    }

    @ReactMethod
    public void getManufacturer(Promise promise) {
        try {
            WritableMap manufacturerData = Arguments.createMap();
            manufacturerData.putString("manufacturer", Build.MANUFACTURER);
            promise.resolve(manufacturerData);
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void checkGps(Promise promise) {
        try{
            LocationManager locationManager = (LocationManager) reactApplicationContext.getSystemService(Context.LOCATION_SERVICE);
            // A missing LocationManager counts as GPS off rather than as an error.
            if(locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                promise.resolve(true);
            } else {
                promise.resolve(false);
            }

        }catch(Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void canDrawOverlays(Promise promise){
        try{
            promise.resolve(Settings.canDrawOverlays(reactApplicationContext));
        }catch (Exception e){
            promise.reject(e);
        }
    }

    @ReactMethod
    public void requestDrawOverlays(Promise promise) {
        try {
            // The settings screen opens only while the permission is missing.
            if (!Settings.canDrawOverlays(reactApplicationContext)) {
                Intent serviceIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + reactApplicationContext.getPackageName()));
                reactApplicationContext.startActivityForResult(serviceIntent, REQUEST_CODE, null);
            }
            // Resolves with the permission as it stands now: false while the settings screen is open.
            promise.resolve(Settings.canDrawOverlays(reactApplicationContext));
        } catch (Exception e) {
            promise.reject(e);
        }
    }

    @ReactMethod
    public void checkLocationSettings(Promise promise) {
       // Starts at the off constant, which is the value put in the map when reading the setting
       // throws.
       int mode = Settings.Secure.LOCATION_MODE_OFF;

        try {
            mode = Settings.Secure.getInt(reactApplicationContext.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Exception e) {
            promise.reject(e);
        }

        /**
         * Android location mode is
         * LOCATION_MODE_HIGH_ACCURACY
         * LOCATION_MODE_SENSORS_ONLY
         * LOCATION_MODE_BATTERY_SAVING
         * LOCATION_MODE_OFF*/
        WritableMap locationData = Arguments.createMap();
        // Sent as the raw Settings.Secure integer constant.
        locationData.putInt("gps_mode", mode);
        promise.resolve(locationData);
    }

    @ReactMethod
    void increaseSound() {
        AudioManager audio = (AudioManager) reactApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        // Sets the music stream to its maximum; flags 0 means no volume UI is shown and no sound
        // is played.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
    }

    @ReactMethod
    void serviceStart() {
        try {
            // An empty CheckedAutoStartBrand means the auto-start screen has not yet been opened
            // from here.
            mPrefs = reactApplicationContext.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            String checkBrand = mPrefs.getString("CheckedAutoStartBrand", "");
            /**
             * Whenever service start checked, if service already running (if it running from boot)
             * stop the service and start the new service*/
            reactApplicationContext.stopService(new Intent(reactApplicationContext, TrackerService.class));
            // Checked right after the stop request; if the service still shows as running, the
            // method returns without prompting or starting another.
            if (isServiceRunning(TrackerService.class)) {
                return;
            }

            PowerManager pm = (PowerManager) reactApplicationContext.getSystemService(Context.POWER_SERVICE);
            Intent intent = new Intent();
            /*Marshmallow and above -> ask to ignore battery optimization*/
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String packageName = reactApplicationContext.getPackageName();
                // On API 23 and up, the user is prompted only while the app is still under battery
                // optimization.
                if(!(pm.isIgnoringBatteryOptimizations(packageName))){
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    // NEW_TASK is needed because the application context is not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("package:" + reactApplicationContext.getPackageName()));
                    reactApplicationContext.startActivity(intent);

                    if(checkBrand.equalsIgnoreCase("")){
                        /*need a delay to navigate to brand settings */
                        try {
                            // Waits 5000 ms on the calling thread before opening the auto-start
                            // screen, giving the battery screen time to open first.
                            Thread.sleep(5000);
                            checkBrand();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            /*below Marshmallow*/
            } else {
                // Below API 23 there is no battery prompt, so the auto-start screen is offered
                // directly when it has not yet been opened.
                if(checkBrand.equalsIgnoreCase("")){
                    checkBrand();
                }
            }
            // Reached once the prompts are launched; it does not wait for the user to answer them.
            Intent trackerServiceIntent = new Intent(reactApplicationContext, TrackerService.class);
            reactApplicationContext.startService(trackerServiceIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /****
     * Checks whether the given service is running
    * */
    private boolean isServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) reactApplicationContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches running services by class name; Integer.MAX_VALUE asks for the whole list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * This method is checking manufacturer and navigate to there auto starts setting for doing background service/location service.
     * */
    private void checkBrand(){
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String manufacturer = Build.MANUFACTURER;
            // Picks a vendor auto-start settings component by a case-insensitive match on the
            // maker name; for an unlisted maker the intent gets no component.
            if ("xiaomi".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"));
            } else if ("oppo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"));
            } else if ("vivo".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"));
            } else if ("Letv".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"));
            } else if ("Honor".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"));
            }
            else if("asus".equalsIgnoreCase(manufacturer)) {
                // This branch also sets a data URI that points the settings screen at its
                // auto-start entry.
                intent.setComponent(new ComponentName("com.asus.mobilemanager",
                        "com.asus.mobilemanager.entry.FunctionActivity"))
                        .setData(Uri.parse("mobilemanager://function/entry/AutoStart"));
            }
            else if("huawei".equalsIgnoreCase(manufacturer)) {
                intent.setComponent(new ComponentName("com.huawei.systemmanager",
                        "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"));
            }

            // The flag is stored and the screen started only when the intent resolves to an
            // installed activity; otherwise a later serviceStart offers it again.
            List<ResolveInfo> list = reactApplicationContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list.size() > 0) {
                SharedPreferences.Editor editor = mPrefs.edit();
                editor.putString("CheckedAutoStartBrand", "yes");
                editor.apply();

                reactApplicationContext.startActivity(intent);
            }
        } catch (Exception e) {
            // Failures are logged here and not passed on, so serviceStart still goes on to start
            // TrackerService.
            Log.e("exc", String.valueOf(e));
        }
    }

    @ReactMethod
    void serviceStop() {
        Intent trackerServiceIntent = new Intent(reactApplicationContext, TrackerService.class);
        reactApplicationContext.stopService(trackerServiceIntent);
    }

    @ReactMethod
    public static void startActivity() {
        Intent mainActivityIntent=new Intent(reactApplicationContext, MainActivity.class);
        // NEW_TASK is needed from the application context; the other flags aim to bring an
        // existing MainActivity to the front.
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        reactApplicationContext.startActivity(mainActivityIntent);
    }

    @ReactMethod
    public void playMusic(){
        // A repeat call while the service runs reaches onStart again, without a second onCreate or
        // player.
        musicServiceIntent = new Intent(reactApplicationContext, MusicService.class);
        reactApplicationContext.startService(musicServiceIntent);
    }

    @ReactMethod
    public void stopMusic(){
        // Only a service started through playMusic is stopped; the intent is static, so a module
        // rebuilt by a JavaScript reload still stops the sound that an earlier one started.
        if(musicServiceIntent!=null){
            reactApplicationContext.stopService(musicServiceIntent);
        }
    }

    @Override
    public String getName() {
        return "ActivityStartAndStop";
    }
}
