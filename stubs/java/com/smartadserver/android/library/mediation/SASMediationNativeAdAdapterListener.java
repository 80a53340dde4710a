// Stand-in for the com.smartadserver display-ad SDK's SASMediationNativeAdAdapterListener: how a native-ad adapter
// reports back to the SDK's mediation.
package com.smartadserver.android.library.mediation;

public interface SASMediationNativeAdAdapterListener {
    void onNativeAdLoaded(SASMediationNativeAdContent content);

    void adRequestFailed(String errorMessage, boolean isNoAd);

    void onAdClicked();
}
