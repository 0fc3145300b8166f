// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.location;

import java.io.Serializable;

public class DetectedActivity implements Serializable {
  private final int mType;
  private final int mConfidence;

  public DetectedActivity(int activityType, int confidence) {
    mType = activityType;
    mConfidence = confidence;
  }

  public int getType() {
    return mType;
  }

  public int getConfidence() {
    return mConfidence;
  }
}
