package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's error (not served by any registry): the stand-in ads
 * hand it on when they have no ad to deliver, as on a device with no fill.
 */
public class AdError {

    public static final int NO_FILL_ERROR_CODE = 1001;

    public int getErrorCode() {
        return NO_FILL_ERROR_CODE;
    }

    public String getErrorMessage() {
        return "No fill";
    }
}
