/* Stand-in (stubs/) for the Google Mobile Ads SDK, which no registry serves: nothing ever loads. */
package com.google.android.gms.ads.doubleclick;

public class PublisherAdRequest {
    public static class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
