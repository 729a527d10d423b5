package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK's error (an ad service, not served by any registry; the SDK's own
 * short names are kept, as the callers use them). The stand-in ad hands it on when it has no ad.
 */
public class a_2 {
}
