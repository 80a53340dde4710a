// Stand-in for the com.smartadserver display-ad SDK's SASNativeVideoAdElement: the media (video) part of a native ad.
package com.smartadserver.android.library.model;

public class SASNativeVideoAdElement {
}
