package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's error (an ad service, so a plain stand-in, though the
 * registry serves com.facebook.android:audience-network-sdk): the stand-in ads hand it on when they
 * have no ad to deliver, as on a device with no fill.
 */
public class AdError {
}
