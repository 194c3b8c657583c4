// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): only what the app calls.
package com.google.android.gms.ads;

public class AdSize {

    /** A banner as wide as the screen. */
    public static final AdSize SMART_BANNER = new AdSize();
}
