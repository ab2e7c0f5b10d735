// Stand-in for the Google Mobile Ads SDK class com.google.android.gms.ads.VideoOptions (not served by any registry here).
package com.google.android.gms.ads;

public class VideoOptions {

    private VideoOptions() {
    }

    public static class Builder {

        public Builder setStartMuted(boolean startMuted) {
            return this;
        }

        public VideoOptions build() {
            return new VideoOptions();
        }
    }
}
