/*
 * Runs as a foreground service that reports the driver's position to a server. onCreate reads the
 * preferences, registers activity-recognition updates, connects a Google Play services location
 * client and starts a one-minute GPS check. Fused fixes arrive in onLocationChanged, which passes
 * at most one per minute to callLocationService. That method merges the fix with GPS, network,
 * location-mode and user-activity state into a polling record, then either posts it to the driver
 * app domain or publishes it through RabbitMQ, as a stored switch selects. While the GPS provider
 * is off, the timer posts a zeroed record instead, and onDestroy reverses the setup.
 */
package in.prilerex.driverapp;

import android.annotation.SuppressLint;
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
 * Implements the Play services LocationListener so the fused location API can deliver fixes
 * straight to this service.
 */
public class TrackerService extends Service implements LocationListener {

    /**
     * Used only by the startForeground call for versions below Android 8.0; the newer path posts
     * its notification under id 2.
     */
    private static final int NOTIFICATION_ID = 1;
    private static final String TAG = TrackerService.class.getSimpleName();

    /**
     * Holds the last fix that was forwarded, not the last one received; onLocationChanged measures
     * the 60-second gap from this fix's own time.
     */
    private Location lastLocation;
    private GoogleApiClient mGoogleApiClient;

    private PowerManager.WakeLock mWakelock;

    /**
     * The client and PendingIntent are built once in buildActivityRecognition, and
     * removeActivityUpdates must pass this same PendingIntent for the registration to be found.
     */
    ActivityRecognitionClient mActivityRecognitionClient;
    PendingIntent mPendingIntent;

    /**
     * The handler is created on the thread that runs onCreate, so each timer tick moves its work
     * off the Timer thread onto that one.
     */
    Handler handler_gps;
    Timer timer_gps;
    TimerTask timerTask_gps;


    private SharedPreferences sharedPreferences;
    /**
     * Rebuilt on every send by callLocationService and callGpsOffService, so it holds one record
     * at a time.
     */
    List<JSONObject> pollingRecords;

    /**
     * Overwritten in onCreate from preferences; the value "0" means no booking and makes
     * onConnected ask for balanced-power accuracy.
     */
    String bookingId = "0";


    /*********** This is initial Function ************/

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before startLocationTracking, since the connection callback reads bookingId
        // and later callbacks read the preferences.
        sharedPreferences = getSharedPreferences("wit_player_shared_preferences", Context.MODE_PRIVATE);

        // A missing key gives an empty string, which is not "0", so onConnected then asks for high
        // accuracy.
        bookingId = sharedPreferences.getString("booking_id", "");

        buildActivityRecognition();
        // Connecting is asynchronous; the location request and the wake lock are set up later, in
        // onConnected.
        startLocationTracking();

        // The first GPS check runs after 1 ms, then once a minute.
        checkGpsStatesTimer();

        // Android 8.0 and later need a notification channel before a foreground notification can
        // be posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground();
        } else {
            // Older versions accept a blank Notification here, posted under NOTIFICATION_ID.
            startForeground(NOTIFICATION_ID, new Notification());
        }

    }

    private void startMyOwnForeground() {
        String NOTIFICATION_CHANNEL_ID = "default";
        String channelName = "Tracker Service";
        // IMPORTANCE_NONE keeps this channel's notifications silent and out of the shade; creating
        // a channel whose id already exists on a later onCreate does not add a second channel.
        NotificationChannel chan = new NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                channelName,
                NotificationManager.IMPORTANCE_NONE);

        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager manager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(chan);

        NotificationCompat.Builder notificationBuilder = new
                NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
        Notification notification =
                notificationBuilder.setOngoing(true)
                        .setSmallIcon(R.mipmap.ic_launcher_foreground)
                        .setContentTitle("PrileRex Partner Connected")
                        .setContentText("Service Connected")
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setCategory(Notification.CATEGORY_SERVICE)
                        .build();
        startForeground(2, notification);
    }

    /**
     * Registers for activity updates delivered to UserActivityIntentService, which stores the
     * detected type in Session, where callLocationService reads it.
     */
    protected synchronized void buildActivityRecognition(){

        mActivityRecognitionClient = new ActivityRecognitionClient(getApplicationContext());
        Intent intent = new Intent(getApplicationContext(), UserActivityIntentService.class);
        // Request code 1 with the same intent yields a matching PendingIntent each time, so
        // removeActivityUpdates can cancel exactly this registration.
        mPendingIntent = PendingIntent.getService(getApplicationContext(),1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        requestActivityUpdates();

    }

    @Override
    public void onDestroy() {
        // Removes the notification along with the foreground state before tearing down the activity
        // updates, client, timer and wake lock.
        stopForeground(true);
        // The outcome is only logged, so teardown goes on even if removal fails.
        removeActivityUpdates();
        if (mGoogleApiClient != null) {
            mGoogleApiClient.disconnect();
        }

        if (timer_gps != null) {
            // cancel stops future ticks and purge drops the cancelled task from the timer's queue;
            // nulling the field lets the Timer be collected.
            timer_gps.cancel();
            timer_gps.purge();
            timer_gps = null;
        }
        if (mWakelock != null) {
            mWakelock.release();
        }

        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null lets clients start this service but not bind to it.
        return null;
    }

    /*********** This function is State CallBacks to update current location ************/
    private GoogleApiClient.ConnectionCallbacks mLocationRequestCallback =
            new GoogleApiClient.ConnectionCallbacks() {
                @SuppressLint("MissingPermission")
                @Override
                public void onConnected(Bundle bundle) {

                    try {

                        LocationRequest locationRequest = LocationRequest.create();
                        // Fixes are requested every 30 s and accepted as often as every 15 s,
                        // while onLocationChanged forwards at most one per minute.
                        locationRequest.setInterval(30*1000); // 30 seconds in milli seconds
                        locationRequest.setFastestInterval(15*1000);

                        // Example: a booking id of "0" gives balanced power; any other value,
                        // including the empty string from a missing key, gives high accuracy.
                        if (bookingId.equalsIgnoreCase("0")) {
                            locationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                        } else {
                            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                        }

                        // Any exception from this request or the wake lock setup is caught and
                        // dropped; the service then receives no fixes and holds no wake lock.
                        LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient,
                                locationRequest, TrackerService.this);

                        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                        // A partial wake lock keeps the CPU running with the screen off so
                        // location callbacks and uploads continue; it is taken only after a
                        // successful connect, so onDestroy null-checks it, and only once, so a
                        // reconnect does not take a second that onDestroy would never release.
                        if (mWakelock == null) {
                            mWakelock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyWakelockTag");
                            mWakelock.acquire();
                        }

                    } catch (Exception e) {

                    }


                }

                // Nothing happens on suspension; GoogleApiClient tries to reconnect by itself, and
                // onConnected then runs again and repeats the request.
                @Override
                public void onConnectionSuspended(int i) {

                }
            };

    /*********** This is Google GPS function ************/

    private void startLocationTracking() {
        // If building throws, mGoogleApiClient stays null, which onDestroy checks before
        // disconnecting.
        try {
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(mLocationRequestCallback)
                    .addApi(LocationServices.API).build();

            mGoogleApiClient.connect();
        } catch (Exception e) {
        }
    }

    /************ This Function is used when there is a location update ***********/
    @Override
    public void onLocationChanged(final Location location) {

        // This map only feeds the log line below; it is never sent.
        Map<String, Object> updateMap = new HashMap<>();
        updateMap.put("gps_mode", getLocationMode(getApplicationContext()));
        updateMap.put("lat", location.getLatitude());
        updateMap.put("lng", location.getLongitude());
        updateMap.put("time", new Date().getTime());
        Log.i(TAG, "@@@@@@@@@@@@@@@ onLocationChanged " + updateMap.toString());

        // The gap uses the fixes' own times. With fixes stamped 0, 30, 60 and 75 s, the fixes at 0
        // and 60 s are forwarded; the others are only logged.
        if (location != null && (lastLocation == null || location.getTime() - lastLocation.getTime() >= 60 * 1000)) {
            lastLocation = location;
            callLocationService(location);

        }

    }

    /**
     * Builds an ongoing notification on the "default" channel that startMyOwnForeground creates;
     * below Android 8.0 the builder stays null and the method returns null.
     */
    private static Notification createNotification(Context context) {
        // Use NotificationCompat.Builder to set up our notification.
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "default";

            builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentTitle("ETPL Driver")
                    .setContentText("Service Connected")
                    .setSmallIcon(R.mipmap.ic_launcher_foreground)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setShowWhen(true)
                    .setOngoing(true)
                    .setAutoCancel(false)
                    .setColor(ContextCompat.getColor(context, R.color.colorAccent))
                    .setCategory(Notification.CATEGORY_SERVICE);
        }
        return builder != null ? builder.build() : null;
    }


    /********** This Function builds the polling data for a location update and sends it *********/

    void callLocationService(Location location) {
        try {
            // A missing driver id gives an empty string, and the record is still sent with it.
            String driverId = sharedPreferences.getString("driver_id", "");

            // The default "1" and any value other than "2" route to the admin endpoint; only "2"
            // selects RabbitMQ.
            String dataSwitch = sharedPreferences.getString("polling_data_switch", "1");

            Calendar calendar = Calendar.getInstance();
            // Local time without a zone; Locale.US keeps the digits and format the same on every
            // device locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String strDate = simpleDateFormat.format(calendar.getTime());

            // Checks the GPS provider only; gpsState becomes 1 when it is enabled, else 0.
            boolean myGPSState = Utils.shareUtils(getApplicationContext()).isGPSEnabled(getApplicationContext());

            int gpsState = 0;
            if (myGPSState) {
                gpsState = 1;
            }

            boolean connectivityState = Utils.shareUtils(getApplicationContext()).isNetworkConnected(getApplicationContext());
            int connectState = 0;
            if (connectivityState) {
                connectState = 1;
            }

            // The last type stored by UserActivityIntentService, sent as text, so type 3 becomes
            // "3".
            int activity = Session.getSharedInstance(getApplicationContext()).getUserActivityType();
            String userActivity = String.valueOf(activity);

            pollingRecords = new ArrayList<>();
            JSONObject json = new JSONObject();
            json.put("type", "5");
            json.put("latitude", location.getLatitude());
            json.put("longitude", location.getLongitude());
            json.put("timestamp", strDate);
            json.put("connectivity_status", connectState);
            json.put("gps_status", gpsState);
            // psm_status carries the raw LOCATION_MODE value from getLocationMode.
            json.put("psm_status", getLocationMode(getApplicationContext()));
            json.put("accuracy", location.getAccuracy());
            json.put("user_activity", userActivity);
            pollingRecords.add(json);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("driver_id", driverId);
            // data holds the list as text rather than a nested array: ArrayList.toString wraps
            // each JSONObject's JSON text in brackets, giving a string of the form [{...}].
            jsonObject.put("data", pollingRecords.toString());

            if (dataSwitch.equalsIgnoreCase("2")){
                sendPollingDataToRabbitMQ(jsonObject);
            } else {
                sendPollingDataToAdmin(jsonObject);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /************ This function is used to send GPS Tracking data to Server ***********/

    void sendPollingDataToAdmin(final JSONObject postJsonObject) {
        try {
            String driverToken = sharedPreferences.getString("driver_token", "");
            String driverAppDomain = sharedPreferences.getString("driver_app_domain", "");
            // Domain and path are joined with no separator, so the stored domain must end with
            // one.
            String url = driverAppDomain+ URLS.POST_POLLING_DATA;

            HttpConnection httpConnection = HttpConnection.getInstance(getApplicationContext());

            // The result arrives through this callback; onFailure does nothing, so a failed record
            // is dropped once Config.retryPolicy is used up.
            httpConnection.objectRequest(driverToken, url, postJsonObject, Config.retryPolicy, new HttpConnection.VolleyCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // getString also converts a JSON boolean, so both true and "true" match; a
                        // missing data or pending field throws and only prints a stack trace.
                        String checkPending = response.getJSONObject("data").getString("pending");
                        if (checkPending.equalsIgnoreCase("true")) {
                            Intent routeIntent = new Intent(getApplicationContext(), MainActivity.class);
                            // NEW_TASK is needed to start an activity from the application
                            // context; CLEAR_TOP reuses an existing MainActivity in the task
                            // instead of stacking another.
                            routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(routeIntent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {

                }
            });


        } catch (Exception e) {
        }
    }

    void sendPollingDataToRabbitMQ(final JSONObject postJsonObject) {
        try {
            String rabbitMqUrl = sharedPreferences.getString("rabbitmq_domain", "");
            String rabbitMqRoutingKey = sharedPreferences.getString("rabbitmq_routingkey", "DriverappStaging");

            // With no URL configured, nothing is sent and the record is dropped.
            if (rabbitMqUrl.isEmpty()){
                return;
            }

            JSONObject dataObject = new JSONObject();
            // Delivery mode 2 marks the message as persistent in AMQP.
            dataObject.put("delivery_mode", 2);
            dataObject.put("headers", new JSONObject());

            // The body has the shape of a RabbitMQ HTTP API publish request: exchange amq.direct
            // on vhost "/", with the whole driver_id/data object as a plain-string payload.
            JSONObject publishObject = new JSONObject();
            publishObject.put("vhost", "/");
            publishObject.put("name", "amq.direct");
            publishObject.put("properties", dataObject);
            publishObject.put("routing_key", rabbitMqRoutingKey);
            publishObject.put("payload", postJsonObject.toString());
            publishObject.put("payload_encoding", "string");

            Map<String, String> rabbitHeaders = new HashMap<String, String>();
            rabbitHeaders.put("username", "Test");
            rabbitHeaders.put("password", "RABBITMQ_PASSWORD");

            HttpConnection httpConnection = HttpConnection.getInstance(getApplicationContext());

            httpConnection.jsonObjectRequest(rabbitHeaders, rabbitMqUrl, publishObject, Config.retryPolicy, new HttpConnection.VolleyCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        // routed is true when the exchange delivered the message to a queue; on
                        // this path that flag, not a pending field, opens MainActivity.
                        String routed = response.getString("routed");
                        if (routed.equalsIgnoreCase("true")) {
                            Intent routeIntent = new Intent(getApplicationContext(), MainActivity.class);
                            routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(routeIntent);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {

                }
            });


        } catch (Exception e) {
        }
    }

    /**
     * Follows the same flow as sendPollingDataToAdmin, with the domain from egaruda_domain, the
     * pollingdata-insert path and the same pending check on success.
     */
    void sendPollingDataToEGaruda(final JSONObject postJsonObject) {
        try {
            String driverToken = sharedPreferences.getString("driver_token", "");
            String eGarudaUrl = sharedPreferences.getString("egaruda_domain", "");
            String url = eGarudaUrl+ URLS.E_GARUDA_POLLING_DATA_ENDPOINT;

            HttpConnection httpConnection = HttpConnection.getInstance(getApplicationContext());

            httpConnection.objectRequest(driverToken, url, postJsonObject, Config.retryPolicy, new HttpConnection.VolleyCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        String checkPending = response.getJSONObject("data").getString("pending");
                        if (checkPending.equalsIgnoreCase("true")) {
                            Intent routeIntent = new Intent(getApplicationContext(), MainActivity.class);
                            routeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            getApplicationContext().startActivity(routeIntent);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void onFailure(VolleyError error) {

                }
            });


        } catch (Exception e) {
        }
    }

    /******* This Function is used to know the state of GPS Device : Like Accurate GPS or Normal or battery saver **********/

    public int getLocationMode (Context context) {
        try {
            // Reads the system location mode: 0 off, 1 sensors only, 2 battery saving, 3 high
            // accuracy; if the setting is absent, LOCATION_MODE_OFF (0) is returned.
            return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            return Settings.Secure.LOCATION_MODE_OFF;
        }
    }

    /********** This function checks the GPS state in the background every minute ***********/

    private void checkGpsStatesTimer() {
        handler_gps = new Handler();
        timer_gps = new Timer();
        timerTask_gps = new TimerTask() {
            @Override
            public void run() {
                // Posts the check to handler_gps, so the GPS test and the send start on onCreate's
                // thread rather than the Timer thread.
                handler_gps.post(() -> {
                    try {
                        if (!Utils.shareUtils(getApplicationContext()).isGPSEnabled(getApplicationContext())) {
                            callGpsOffService();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        // At a fixed rate, ticks are timed from the first run, so a late tick is followed by
        // quicker ones to catch up.
        timer_gps.scheduleAtFixedRate(timerTask_gps, 1, 60000);  // for every minutes
    }

    /**
     * Sends a placeholder record with zero coordinates and zero status fields as strings. It
     * always goes to the admin endpoint, whatever polling_data_switch says, and the response is
     * only logged.
     */
    void callGpsOffService() {
        try {
            String driverId = sharedPreferences.getString("driver_id", "");
            String driverToken = sharedPreferences.getString("driver_token", "");

            Calendar calendar = Calendar.getInstance();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            String strDate = simpleDateFormat.format(calendar.getTime());

            boolean connectivityState = Utils.shareUtils(getApplicationContext()).isNetworkConnected(getApplicationContext());
            int connectState = 0;
            if (connectivityState) {
                connectState = 1;
            }

            pollingRecords = new ArrayList<>();
            JSONObject json = new JSONObject();
            json.put("type", "5");
            json.put("latitude", "0.0");
            json.put("longitude", "0.0");
            json.put("timestamp", strDate);
            json.put("connectivity_status", connectState);
            json.put("gps_status", "0");
            json.put("psm_status", "0");
            json.put("accuracy", "0.0");
            json.put("user_activity", "0");
            pollingRecords.add(json);


            JSONObject jsonObject = new JSONObject();
            jsonObject.put("driver_id", driverId);
            jsonObject.put("data", pollingRecords.toString());

            String url = sharedPreferences.getString("driver_app_domain", "");
            HttpConnection httpConnection = HttpConnection.getInstance(getApplicationContext());

            httpConnection.objectRequest(driverToken, url+URLS.POST_POLLING_DATA, jsonObject, Config.retryPolicy, new HttpConnection.VolleyCallBack() {
                @Override
                public void onSuccess(JSONObject response) {
                    Log.i(TAG, "@@@@@@@@@@@@@@@ RESPONCE ARRAY LIST NEW " + response);
                }

                @Override
                public void onFailure(VolleyError error) {
                    Log.i(TAG, "@@@@@@@@@@@@@@@ ERROR ARRAY LIST NEW " + error);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void requestActivityUpdates() {

        // The interval comes from Config; the outcome is only logged, so after a failed request
        // user_activity keeps whatever Session last held.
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


    private void removeActivityUpdates() {

        // Must pass the PendingIntent that requestActivityUpdates registered, or that registration
        // is not removed.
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
