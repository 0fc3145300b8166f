// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.common.api;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/** Connects on the main thread and ends, on disconnect, the location updates requested through it. */
public class GoogleApiClient {
  private final Context mContext;
  private final List<ConnectionCallbacks> mCallbacks;
  private final List<LocationListener> mLocationListeners = new ArrayList<>();

  private GoogleApiClient(Context context, List<ConnectionCallbacks> callbacks) {
    mContext = context;
    mCallbacks = callbacks;
  }

  public void connect() {
    // Always reports success with a null hint, where Play services can fail to connect.
    new Handler(Looper.getMainLooper()).post(() -> {
      for (ConnectionCallbacks callbacks : mCallbacks) {
        callbacks.onConnected(null);
      }
    });
  }

  public void disconnect() {
    for (LocationListener listener : mLocationListeners) {
      getLocationManager().removeUpdates(listener);
    }
    mLocationListeners.clear();
  }

  /** The device's location service, and the listeners to end on disconnect. */
  public LocationManager getLocationManager() {
    return (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
  }

  public void addLocationListener(LocationListener listener) {
    mLocationListeners.add(listener);
  }

  public interface ConnectionCallbacks {
    void onConnected(Bundle connectionHint);

    void onConnectionSuspended(int cause);
  }

  public static final class Builder {
    private final Context mContext;
    private final List<ConnectionCallbacks> mCallbacks = new ArrayList<>();

    public Builder(Context context) {
      mContext = context;
    }

    public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
      mCallbacks.add(callbacks);
      return this;
    }

    public Builder addApi(Api api) {
      return this;
    }

    public GoogleApiClient build() {
      return new GoogleApiClient(mContext, mCallbacks);
    }
  }
}
