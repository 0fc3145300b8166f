/*
 * Device checks used by the tracker: whether a given service class is running, whether an active
 * network is connected and whether the GPS provider is enabled. shareUtils hands out one shared
 * instance and swaps in the given context on every call. Only isMyServiceRunning reads that stored
 * context; the other two checks use the context passed to them.
 */
package in.prilerex.driverapp;

import android.app.ActivityManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

class Utils {

   public interface NOTIFICATION_ID {
      int FOREGROUND_SERVICE = 101;
   }


   private static Utils instance = null;
   private static Context context;

    /**
     * Creates the instance on first use and replaces the stored context on every call, so
     * isMyServiceRunning uses the most recent caller's context.
     */
    static Utils shareUtils(Context _context) {
      if (instance == null) {
         instance = new Utils();
      }
      context = _context;
      return instance;
   }

   boolean isMyServiceRunning(Class<?> serviceClass) {
      ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
      // Matches on fully qualified class names; on newer Android versions this list holds only the
      // app's own services.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
         if (serviceClass.getName().equals(service.service.getClassName())) {
            Log.i ("isMyServiceRunning?", "true");
            return true;
         }
      }
      Log.i ("isMyServiceRunning?", "false");
      return false;
   }

   boolean isNetworkConnected(Context mContext) {
      ConnectivityManager connMgr = (ConnectivityManager) mContext.getApplicationContext()
              .getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo ni = null;
      // A missing ConnectivityManager and a missing or unconnected active network both count as
      // disconnected.
      if (connMgr != null) {
         ni = connMgr.getActiveNetworkInfo();
      }
      if (ni != null && ni.isConnected()) {
         return true;
      }
      return false;
   }

   boolean isGPSEnabled(Context mContext) {
      LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
      // Only the GPS provider is checked, so a device that locates by network alone reports false.
      return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
   }


}
