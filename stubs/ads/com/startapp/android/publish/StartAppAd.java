package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp SDK's StartAppAd: ad services are not rebuilt here, so nothing is
 * loaded or shown.
 */
public class StartAppAd {
    public StartAppAd(Context context) {
    }

    public void loadAd() {
    }

    public void showAd() {
    }
}
