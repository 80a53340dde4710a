// Stand-in for the com.smartadserver display-ad SDK's SASAdStatus: the state of an interstitial's ad.
package com.smartadserver.android.library.model;

public enum SASAdStatus {
    NOT_AVAILABLE, LOADING, READY, SHOWING
}
