/*
 * Relaunches the main activity after the device boots, but only when a non-empty driver id is
 * stored in the same preference file that Session uses.
 */
package in.prilerex.driverapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class BootCompleteReceiverBGService extends BroadcastReceiver {

    /**
     * On device boot, relaunches the app when a driver id is stored.
    * */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction()) || Intent.ACTION_REBOOT.equals(intent.getAction())) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
            String driverId = sharedPreferences.getString("driver_id","");

            Log.v("REBOOT", " *********** START");
            Log.v("REBOOT DRIVER ID", " *********** "+ driverId);
            // A reboot broadcast passes the outer check and is logged, but only a completed boot
            // with a stored id opens the activity.
            if(driverId.length() > 0 && intent.getAction().equalsIgnoreCase(Intent.ACTION_BOOT_COMPLETED)) {
                Intent mainActivityIntent=new Intent(context,MainActivity.class);
                mainActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(mainActivityIntent);
            }
        }
    }
}
