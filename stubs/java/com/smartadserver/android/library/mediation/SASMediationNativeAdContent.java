// Stand-in for the com.smartadserver display-ad SDK's SASMediationNativeAdContent: a mediated native ad's assets as an
// adapter hands them to the SDK.
package com.smartadserver.android.library.mediation;

import android.content.Context;
import android.view.View;

import com.smartadserver.android.library.model.SASNativeVideoAdElement;

public interface SASMediationNativeAdContent {
    String getTitle();

    String getSubTitle();

    String getBody();

    String getIconUrl();

    int getIconWidth();

    int getIconHeight();

    String getCoverImageUrl();

    int getCoverImageWidth();

    int getCoverImageHeight();

    float getRating();

    String getCallToAction();

    String getSponsoredMessage();

    SASNativeVideoAdElement getMediaElement();

    View getMediaView(Context context);

    String getAdChoicesUrl();

    void registerView(View view, View[] clickableViews);

    void unregisterView(View view);
}
