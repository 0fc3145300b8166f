/*
 * Provides one shared instance with device-state checks: whether a given service class is running,
 * whether the active network is connected, and whether the GPS provider is enabled. shareUtils
 * keeps the latest context in a static field, which only isMyServiceRunning reads; the other two
 * checks use the context passed to them.
 */
package com.raldeza;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

class Utils {
    private static Context context;
    private static Utils instance;

    static Utils shareUtils(Context cnt) {
        if (instance == null) {
            instance = new Utils();
        }
        context = cnt;
        return instance;
    }

    public interface NOTIFICATION_ID {
        int FOREGROUND_SERVICE = 101;

    }
    /**
     * Matches by fully qualified class name against every entry that getRunningServices returns.
     */
    boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                Log.i("isMyServiceRunning?","true");
                return true;
            }
        }
        Log.i("isMyServiceRunning?","false");
        return false;
    }
    boolean isNetworkConnected( Context context) {
        ConnectivityManager cm = ((ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE));
        // A missing connectivity manager or no active network counts as disconnected.
        NetworkInfo activeNetwork = cm != null ? cm.getActiveNetworkInfo() : null;
        return activeNetwork != null && activeNetwork.isConnected();
    }
    boolean isGPSEnabled(Context context){

        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checks only the GPS provider, so network-only location reports false.
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

    }
}
