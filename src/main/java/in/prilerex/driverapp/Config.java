package in.prilerex.driverapp;

import com.android.volley.DefaultRetryPolicy;

public class Config {

    /** Detection interval in milliseconds. */
    public static long DETECTION_INTERVAL_IN_MILLISECONDS = 5000;

    /** Minimum confidence for activity detections. */
    public static int CONFIDENCE = 50;

    /**
     * Fifty second timeout with zero retries, so each request is sent once and fails on timeout
     * rather than being resent.
     */
    public static DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(
            50000,
            0,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
    );
}
