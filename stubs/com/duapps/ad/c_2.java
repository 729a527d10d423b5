package com.duapps.ad;

/**
 * Stand-in for the DU ad SDK's listener (an ad service, not served by any registry; names as the
 * callers use them): a(ad, error) on error, a(ad) when loaded, b(ad) when clicked.
 */
public interface c_2 {
    void a(e ad, a_2 error);

    void a(e ad);

    void b(e ad);
}
