// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
  void onLocationChanged(Location location);
}
