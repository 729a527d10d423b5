package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad type (an ad service, so a plain stand-in, though the
 * registry serves com.facebook.android:audience-network-sdk).
 */
public interface Ad {
}
