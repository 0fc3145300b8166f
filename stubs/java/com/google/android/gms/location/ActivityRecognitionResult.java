// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.location;

import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The activities detected at one time, carried in the Intent that a detection sends. */
public class ActivityRecognitionResult implements Serializable {
  static final String EXTRA = "com.google.android.gms.location.EXTRA_ACTIVITY_RESULT";

  private final List<DetectedActivity> mProbableActivities;

  public ActivityRecognitionResult(List<DetectedActivity> probableActivities, long time, long elapsedRealtimeMillis) {
    // Drops both times, which Play services keeps and returns.
    mProbableActivities = new ArrayList<>(probableActivities);
  }

  public static ActivityRecognitionResult extractResult(Intent intent) {
    return (ActivityRecognitionResult) intent.getSerializableExtra(EXTRA);
  }

  public List<DetectedActivity> getProbableActivities() {
    return mProbableActivities;
  }
}
