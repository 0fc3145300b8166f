// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/** Keeps the PendingIntents that detections go to; deliver is the device's side. */
public class ActivityRecognitionClient {
  public static final Set<PendingIntent> REQUESTED = new CopyOnWriteArraySet<>();

  public ActivityRecognitionClient(Context context) {
  }

  public Task<Void> requestActivityUpdates(long detectionIntervalMillis, PendingIntent callbackIntent) {
    // Ignores the detection interval, which Play services uses to pace detections.
    REQUESTED.add(callbackIntent);
    return Tasks.forResult(null);
  }

  public Task<Void> removeActivityUpdates(PendingIntent callbackIntent) {
    REQUESTED.remove(callbackIntent);
    return Tasks.forResult(null);
  }

  /** Sends a detection to every kept PendingIntent, as the device does. */
  public static void deliver(Context context, ActivityRecognitionResult result) throws PendingIntent.CanceledException {
    for (PendingIntent pendingIntent : REQUESTED) {
      pendingIntent.send(context, 0, new Intent().putExtra(ActivityRecognitionResult.EXTRA, result));
    }
  }
}
