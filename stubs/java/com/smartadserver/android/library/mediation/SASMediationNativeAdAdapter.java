// Stand-in for the com.smartadserver display-ad SDK's SASMediationNativeAdAdapter: what the SDK's mediation calls on
// a native-ad adapter of another ad SDK.
package com.smartadserver.android.library.mediation;

import android.content.Context;

import java.util.Map;

public interface SASMediationNativeAdAdapter {
    void requestNativeAd(Context context, String serverParametersString, Map<String, Object> clientParameters,
                         SASMediationNativeAdAdapterListener nativeAdListener);

    void onDestroy();
}
