/*
 * Receives the activity-recognition results that TrackerService requests through its PendingIntent
 * and stores each detected type that is confident enough in Session, where callLocationService
 * reads it as user_activity. IntentService runs onHandleIntent on a worker thread, one intent at a
 * time.
 */
package in.prilerex.driverapp;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

public class UserActivityIntentService extends IntentService {

    protected static final String TAG = UserActivityIntentService.class.getSimpleName();

    public UserActivityIntentService() {
        super(TAG);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /* Stores the type of each confidently detected user activity */
    @Override
    protected void onHandleIntent(Intent intent) {
        List<DetectedActivity> detectedActivities = ActivityRecognitionResult.extractResult(intent).getProbableActivities();

        for (DetectedActivity activity : detectedActivities) {
            // Each activity above Config.CONFIDENCE is written in turn, in the order the list
            // gives them, so a later write replaces an earlier one; if none pass, nothing is
            // written.
            if (activity.getConfidence() > Config.CONFIDENCE) {
                Log.v("USER ACTIVITY TYPE"," ***************** " + activity.getType());
                Session.getSharedInstance(getApplicationContext()).updateUserActivityType(activity.getType());
            }

        }
    }

}
