// Stand-in for Play services location (the device's location and activity service), written for this project.
package com.google.android.gms.common.api;

/** Names a service that a GoogleApiClient connects to. */
public final class Api {
}
