// Stand-in for the Facebook Audience Network SDK interface com.facebook.ads.Ad (not served by any registry here).
package com.facebook.ads;

public interface Ad {

    void destroy();
}
