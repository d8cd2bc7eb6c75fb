/* Stand-in (stubs/) for the Google Mobile Ads SDK, which no registry serves: nothing ever loads. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
