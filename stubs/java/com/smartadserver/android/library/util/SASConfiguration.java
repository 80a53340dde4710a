// Stand-in for the com.smartadserver display-ad SDK's SASConfiguration: the SDK's shared configuration. The stand-in ad
// service needs no set-up: a placement's own ids decide whether it is served.
package com.smartadserver.android.library.util;

import android.content.Context;

public class SASConfiguration {
    private static final SASConfiguration sharedInstance = new SASConfiguration();

    public static SASConfiguration getSharedInstance() {
        return sharedInstance;
    }

    public void configure(Context context, int siteId) {
    }
}
