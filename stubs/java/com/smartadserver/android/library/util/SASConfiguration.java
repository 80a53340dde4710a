// Stand-in for the com.smartadserver display-ad SDK's SASConfiguration: the SDK's shared configuration (site id).
package com.smartadserver.android.library.util;

import android.content.Context;

public class SASConfiguration {
    private static final SASConfiguration sharedInstance = new SASConfiguration();

    private Context context;
    private int siteId;

    public static SASConfiguration getSharedInstance() {
        return sharedInstance;
    }

    public void configure(Context context, int siteId) {
        this.context = context.getApplicationContext();
        this.siteId = siteId;
    }

    public boolean isConfigured() {
        return context != null && siteId > 0;
    }
}
