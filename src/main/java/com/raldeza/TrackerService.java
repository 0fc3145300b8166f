/*
 * Runs as a foreground service that, once created, starts activity-recognition updates, connects
 * to Google Play services for fused location updates, and starts a once-a-minute GPS check.
 * Location fixes arrive in onLocationChanged, which lets a fix through only when it is at least
 * one minute newer than the last one sent. Each kept fix goes to callLocationService, which posts
 * it to the polling endpoint together with network, GPS, location-mode and latest activity values.
 * When the timer finds GPS disabled, callGpsOffService posts the same record shape with zeroed
 * coordinates. Driver id, token, booking id and server domain come from one shared-preferences
 * file opened in onCreate, and onDestroy undoes the activity updates, client connection, timer and
 * wake lock.
 */
package com.raldeza;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.ActivityRecognitionClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Play services LocationListener so the service itself is passed as the callback to
 * requestLocationUpdates.
 */
public class TrackerService extends Service implements LocationListener {
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = TrackerService.class.getSimpleName();
    private SharedPreferences sharedPreferences;
    /**
     * Read once in onCreate; onConnected picks balanced-power accuracy for the value "0" and high
     * accuracy for anything else.
     */
    String bookingId="0";
    /**
     * Rebuilt as a fresh one-element list on every send, so records never accumulate between
     * calls.
     */
    List<JSONObject> pollingRecords;
    /**
     * The last fix that was actually sent; onLocationChanged measures the one-minute gap against
     * its time.
     */
    private Location lastLocation;
    private PowerManager.WakeLock mWakelock;
    private GoogleApiClient mGoogleApiClient;
    /**
     * Built on the thread that runs onCreate, so the timer's checks are posted back to that thread
     * instead of running on the Timer's own thread.
     */
    Handler handler_gps;
    Timer timer_gps;
    TimerTask timerTask_gps;
    ActivityRecognitionClient mActivityRecognitionClient;
    /**
     * The same PendingIntent must be passed to removeActivityUpdates in onDestroy for the
     * registration to be cancelled.
     */
    PendingIntent  mPendingIntent;

    @Override
    public void onCreate() {
        super.onCreate();
        // This one preference file supplies booking_id here and driver_id, driver_token and
        // driver_app_domain on every send.
        sharedPreferences = getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);
        bookingId= sharedPreferences.getString("booking_id", "");
        // The three sources start independently and report later through callbacks, so the service
        // can be promoted to foreground right after them.
        buildActivityRecognition();
        startLocationTracking();
        checkGpsStatesTimer();

        // Android 8.0 and later need a notification channel, so that path builds one; older
        // versions get an empty Notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            startForeground(NOTIFICATION_ID, new Notification());

        }
    }


    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground() {
        String channelName = "Tracker Service";
        // Channel id "default" is the id that createNotification also builds against.
        NotificationChannel chan = new NotificationChannel("default", channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager service = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        service.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "default");
        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.drawable.ic_app_logo_64)
                .setContentTitle("Fleetline Connected")
                .setContentText("Service Connected")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(Notification.CATEGORY_SERVICE)
                .build();
        // This path uses id 2, while NOTIFICATION_ID is used only on the pre-8.0 path.
        startForeground(2, notification);

    }


    /**
     * Activity results are delivered as intents to UserActivityIntentService; FLAG_UPDATE_CURRENT
     * with request code 1 makes repeated calls update one PendingIntent rather than add another.
     */
    protected synchronized void buildActivityRecognition(){

        mActivityRecognitionClient = new ActivityRecognitionClient(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), UserActivityIntentService.class);
        mPendingIntent = PendingIntent.getService(getApplicationContext(),1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        requestActivityUpdates();

    }



    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; returning null refuses binding.
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        removeActivityUpdates();
        // Null when building the client threw in startLocationTracking, in which case there is
        // nothing to disconnect.
        if (mGoogleApiClient != null)
        {
            mGoogleApiClient.disconnect();
        }
        if(timer_gps != null) {
            // cancel stops future runs, purge drops the cancelled task from the queue, and nulling
            // the field makes a repeated onDestroy skip this block.
            timer_gps.cancel();
            timer_gps.purge();
            timer_gps = null;
        }
        // Only set once onConnected has run, so this covers a client that never connected.
        if (mWakelock != null) {
            mWakelock.release();
        }
        super.onDestroy();
    }

    private void startLocationTracking() {
        try
        {
            // Connecting is asynchronous: location requests and the wake lock wait for
            // mLocationRequestCallback.onConnected. Any exception here is swallowed, which leaves
            // the service running without location tracking.
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(mLocationRequestCallback)
                    .addApi(LocationServices.API)
                    .build();
            mGoogleApiClient.connect();
        }
        catch (Exception ex)
        {

        }
    }
    private GoogleApiClient.ConnectionCallbacks mLocationRequestCallback = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle bundle) {
            try
            {
                LocationRequest locationRequest = LocationRequest.create();
                // Asks for fixes about every 30 s and accepts them as often as every 15 s;
                // onLocationChanged still forwards at most one per 60 s of fix time.
                locationRequest.setInterval(30000);
                locationRequest.setFastestInterval(15000);

                // bookingId is not re-read here, so a booking change only affects accuracy when
                // the service is created again.
                if(bookingId.equalsIgnoreCase("0"))
                {
                    // control power consumption
                    locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                }
                else
                {
                    locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                }

                // Passing TrackerService.this routes each fix to onLocationChanged.
                LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, TrackerService.this);
                // partial wake lock ensures that the CPU runs even when the screen is off,
                // but prevents the screen from turning on
                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // Held with no timeout until onDestroy, so the CPU keeps running for the whole
                // life of the service. It is taken once, so a second onConnected after a
                // reconnect does not replace a lock that onDestroy would then never release.
                if (mWakelock == null) {
                    mWakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                    mWakelock.acquire();
                }
            }
            catch (Exception ex)
            {

            }
        }

        // Suspension is ignored; no new request is made here.
        @Override
        public void onConnectionSuspended(int i)
        {

        }

    };

    @Override
    public void onLocationChanged(Location location) {
        // Built only for the log line below; this map is not sent.
        Map mapPrev = new HashMap();
        mapPrev.put("gps_mode", getLocationMode(getApplicationContext()));
        mapPrev.put("lat",location.getLatitude());
        mapPrev.put("lng",location.getLongitude());
        mapPrev.put("time",new Date().getTime());
        Log.i(TAG,"@@@@@@@@@@@@@@@ onLocationChanged "+mapPrev.toString());
        if (location != null)
        {
            if (lastLocation == null)
            {
                    lastLocation = location;
                    callLocationService(lastLocation);
            }
            else
            {
                // Uses each fix's own time, not its arrival time: with the last sent fix at
                // 1,000,000 ms, a fix at 1,045,000 gives 45000 and is dropped, while one at
                // 1,060,000 gives 60000, is sent, and becomes the new reference.
                long timeDiff = location.getTime() - lastLocation.getTime();
                if (timeDiff >= 60000)
                {
                    lastLocation = location;
                    callLocationService(lastLocation);
                }
            }
        }
    }


    private static Notification createNotification(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            return new NotificationCompat.Builder(context, "default")
                    .setContentTitle("Fleetline Driver")
                    .setContentText("Service Connected")
                    .setSmallIcon(R.drawable.ic_app_logo_64)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setShowWhen(true)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setCategory(Notification.CATEGORY_SERVICE)
                    .build();
        }
        else
        {
            return null;
        }
    }


    /**
     * Posts one location record and, when the reply's data.pending is "true", brings MainActivity
     * to the front. The body holds driver_id plus a data field whose value is the record list as a
     * JSON array string, not a nested array.
     */
    void callLocationService(Location location) {
        try {
            String driverId = sharedPreferences.getString("driver_id", "");
            String driverToken = sharedPreferences.getString("driver_token", "");

            Calendar calDefault = Calendar.getInstance();
            // A new formatter per call gives local device time as yyyy-MM-dd HH:mm:ss; Locale.US
            // keeps the digits ASCII whatever the device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

          // The timestamp is the send time, not location.getTime().
          String  timeStamp = simpleDateFormat.format(calDefault.getTime());
            // GPS and network states are sent as 1 or 0.
            int gpsConnectivity = (Utils.shareUtils(getApplicationContext()).isGPSEnabled(getApplicationContext())) ? 1 : 0;
            int networkConnectivity = (Utils.shareUtils(getApplicationContext()).isNetworkConnected(getApplicationContext())) ? 1 : 0;
            // The latest activity type that UserActivityIntentService stored through Session, sent
            // as a string.
            String activity_number = String.valueOf(Session.getSharedInstance(getApplicationContext()).getUserActivityType());

            pollingRecords = new ArrayList<>();
            // tracker data
            JSONObject jsonObject  =new JSONObject();
            jsonObject.put("type","5");
            jsonObject.put("latitude",location.getLatitude());
            jsonObject.put("longitude",location.getLongitude());
            jsonObject.put("timestamp",timeStamp);
            jsonObject.put("connectivity_status",networkConnectivity);
            jsonObject.put("gps_status",gpsConnectivity);
            // psm_status carries the raw location-mode setting from getLocationMode.
            jsonObject.put("psm_status",getLocationMode(getApplicationContext()));
            jsonObject.put("accuracy",location.getAccuracy());
            jsonObject.put("user_activity",activity_number);

            pollingRecords.add(jsonObject);

            JSONObject jsonObjectTotalDbDataResult  = new JSONObject();
            jsonObjectTotalDbDataResult.put("driver_id",driverId);
            jsonObjectTotalDbDataResult.put("data",pollingRecords.toString());

                // The URL is the stored domain plus the polling path. The request is asynchronous,
                // so this method returns before either callback runs.
                String url = sharedPreferences.getString("driver_app_domain", "") + URLS.POST_POLLING_DATA;
                HttpConnection.getInstance(getApplicationContext()).objectRequest(driverToken, url, jsonObjectTotalDbDataResult, Config.retryPolicy, new HttpConnection.VolleyCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {

                            try
                            {
                                JSONObject dataObject =response.getJSONObject("data");
                                // getString throws JSONException when data or pending is absent,
                                // which is caught below; a boolean true also matches, because
                                // getString turns it into "true".
                                if (dataObject.getString("pending").equalsIgnoreCase("true"))
                                {
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // NEW_TASK is required to start an activity from a service
                                    // context; CLEAR_TOP removes activities above an existing
                                    // MainActivity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    getApplicationContext().startActivity(intent);
                                }
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }


                    }

                    // Failures are ignored; lastLocation has already moved to this fix, so it is
                    // not resent.
                    @Override
                    public void onFailure(VolleyError volleyError) {

                    }




                });


        }catch (Exception e)
        {
            // Any error while building the request, including JSON errors, is logged and this fix
            // is skipped.
            e.printStackTrace();
        }



    }
    /**
     * Returns Settings.Secure.LOCATION_MODE, or 0 (the value of LOCATION_MODE_OFF) when the
     * setting cannot be read.
     */
    public int getLocationMode(Context context){
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }

        return locationMode;
    }


    private void checkGpsStatesTimer()
    {
        handler_gps = new Handler();
        timer_gps = new Timer();
        timerTask_gps = new TimerTask() {
            @Override
            public void run()
            {
                // The TimerTask runs on the Timer thread; posting hands the check over to
                // handler_gps's thread.
                handler_gps.post(new Runnable() {
                    public void run()
                    {


                        try {
                            int gps_state = (Utils.shareUtils(getApplicationContext()).isGPSEnabled(getApplicationContext())) ? 1 : 0;
                            if (gps_state == 0)
                            {
                                // Sends a report every minute for as long as GPS stays off, not
                                // only when it turns off.
                                callGpsOffService();
                            }

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };
          /*** Timer starting immediately & the TimerTask repeats every 60 Seconds ***/
        timer_gps.scheduleAtFixedRate(timerTask_gps, 1, 60000); // 60 Seconds

    }

    /**
     * Reports GPS off using the same record shape and endpoint as callLocationService.
     * Coordinates, accuracy, status fields and activity are fixed to zero strings; only the
     * timestamp and network flag are live values. The reply or error is only logged.
     */
    void callGpsOffService(){
        try {
            String driverId = sharedPreferences.getString("driver_id", "");
            String driverToken = sharedPreferences.getString("driver_token", "");

            Calendar calDefault = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

            String  timeStamp = simpleDateFormat.format(calDefault.getTime());
            int networkConnectivity = (Utils.shareUtils(getApplicationContext()).isNetworkConnected(getApplicationContext())) ? 1 : 0;

            pollingRecords = new ArrayList<>();
            // tracker data
            JSONObject jsonObject  =new JSONObject();
            jsonObject.put("type","5");
            jsonObject.put("latitude","0.0");
            jsonObject.put("longitude","0.0");
            jsonObject.put("timestamp",timeStamp);
            jsonObject.put("connectivity_status",networkConnectivity);
            jsonObject.put("gps_status","0");
            jsonObject.put("psm_status","0");
            jsonObject.put("accuracy","0.0");
            jsonObject.put("user_activity","0");

            pollingRecords.add(jsonObject);

            JSONObject jsonObjectTotalDbDataResult  = new JSONObject();
            jsonObjectTotalDbDataResult.put("driver_id",driverId);
            jsonObjectTotalDbDataResult.put("data",pollingRecords.toString());

                String url = sharedPreferences.getString("driver_app_domain", "") + URLS.POST_POLLING_DATA;
                HttpConnection.getInstance(getApplicationContext()).objectRequest(driverToken, url, jsonObjectTotalDbDataResult, Config.retryPolicy, new HttpConnection.VolleyCallBack() {
                    @Override
                    public void onSuccess(JSONObject response) {

                        Log.i(TAG,"@@@@@@@@@@@@@@@ RESPONCE ARRAY LIST NEW "+response);
                    }

                    @Override
                    public void onFailure(VolleyError volleyError) {
                        Log.i(TAG,"@@@@@@@@@@@@@@@ ERROR ARRAY LIST NEW "+volleyError);

                    }




                });


        }catch (Exception e)
        {
            e.printStackTrace();
        }



    }

    /**
     * Needs mActivityRecognitionClient and mPendingIntent set first, as buildActivityRecognition
     * does before calling it; both listeners only log the outcome.
     */
    public void requestActivityUpdates() {

        Task<Void> task = mActivityRecognitionClient.requestActivityUpdates(
                Config.DETECTION_INTERVAL_IN_MILLISECONDS,
                mPendingIntent);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.v("ACTIVITY USER ", " ****** Successfully requested activity updates");

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.v("ACTIVITY USER ", " ****** Requesting activity updates failed to start");

            }
        });
    }


    /**
     * Cancels with the same mPendingIntent used in requestActivityUpdates; the result is only
     * logged, and onDestroy does not wait for it.
     */
    private void removeActivityUpdates() {

        Task<Void> task = mActivityRecognitionClient.removeActivityUpdates(
                mPendingIntent);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void result) {
                Log.v("ACTIVITY USER ", " ****** Removed activity updates successfully!");

            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.v("ACTIVITY USER ", " ****** Failed to remove activity updates!");
            }
        });
    }
}
