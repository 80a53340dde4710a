// Stand-in for the com.smartadserver display-ad SDK's SASAdElement: an ad served for a placement.
package com.smartadserver.android.library.model;

public class SASAdElement {
}
