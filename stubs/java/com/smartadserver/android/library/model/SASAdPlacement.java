// Stand-in for the com.smartadserver display-ad SDK's SASAdPlacement: where an ad is asked for (site, page, format,
// keyword target). The ad service serves only placements with positive site and format ids.
package com.smartadserver.android.library.model;

public class SASAdPlacement {
    private final long siteId;
    private final long formatId;

    public SASAdPlacement(long siteId, String pageName, long formatId, String keywordTargeting) {
        this.siteId = siteId;
        this.formatId = formatId;
    }

    /** The ad for this placement, or an exception saying why none is served. */
    public SASAdElement serve() throws Exception {
        if (siteId <= 0 || formatId <= 0) {
            throw new Exception("No ad for invalid placement (siteId " + siteId + ", formatId " + formatId + ")");
        }
        return new SASAdElement();
    }
}
