/* Stand-in (stubs/) for the Google Mobile Ads SDK, which no registry serves: nothing ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
