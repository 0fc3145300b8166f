// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.location;

import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

/** Hands the listener the fixes of Android's LocationManager: GPS for high accuracy, else the network provider. */
public class FusedLocationProviderApi {
  public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener) {
    String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    android.location.LocationListener forward = listener::onLocationChanged;
    // Ignores fastestInterval, the shortest spacing that Play services would allow.
    client.getLocationManager().requestLocationUpdates(provider, request.interval, 0, forward, Looper.getMainLooper());
    client.addLocationListener(forward);
  }
}
