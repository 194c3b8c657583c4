// Stand-in for the Google Mobile Ads SDK (an ad service, not served here): a banner view that
// shows nothing. There is no ad network, so every load is reported to the listener as failed.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    /** The error code given to the listener: no ad network can be reached. */
    static final int ERROR_NO_NETWORK = 2;

    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adListener != null) {
            adListener.onAdFailedToLoad(ERROR_NO_NETWORK);
        }
    }

    public void pause() {
    }

    public void resume() {
    }
}
