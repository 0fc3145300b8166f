package com.raldeza;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.location.ActivityRecognitionResult;
import com.google.android.gms.location.DetectedActivity;

import java.util.List;

/**
 * Receives activity recognition results and stores the detected activity type in Session, where
 * TrackerService reads it for each upload.
 */
public class UserActivityIntentService extends IntentService {
    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public UserActivityIntentService() {
        super(TAG);
    }

    protected static final String TAG =  UserActivityIntentService.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

    }
    @Override
    protected void onHandleIntent(Intent intent) {
        // Get the list of the probable activities associated with the current state of the
        // device. Each activity is associated with a confidence level, which is an int between
        // 0 and 100.

        List<DetectedActivity> detectedActivities = ActivityRecognitionResult.extractResult(intent)
                .getProbableActivities();

        // Every activity above the threshold is written in list order, so when several pass, the
        // last one written is the one kept.
        for (DetectedActivity activity : detectedActivities) {
            // The comparison is strictly greater than, so a confidence equal to Config.CONFIDENCE
            // is ignored. Confidence runs from 0 to 100.
            if (activity.getConfidence() > Config.CONFIDENCE) {
                Log.v("USER ACTIVITY TYPE", " ***************** " + activity.getType());
                Session.getSharedInstance(getApplicationContext()).updateUserActivityType(activity.getType());
            }
        }




    }
}
