package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's ad type (the registry serves
 * com.facebook.android:audience-network-sdk, not yet tried in its place).
 */
public interface Ad {
}
