// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {
  public static final Api API = new Api();
  public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
