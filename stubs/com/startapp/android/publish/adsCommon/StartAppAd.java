// Stand-in for the StartApp ad SDK (an ad service, not served here): there is no ad network, so
// no ad is shown on back presses or between activities.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public class StartAppAd {

    public static void onBackPressed(Context context) {
    }

    public static void setAutoInterstitialPreferences(AutoInterstitialPreferences preferences) {
    }
}
