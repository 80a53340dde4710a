// Stand-in for the com.smartadserver display-ad SDK's SASNativeAdElement: the native ad the SDK gives the app, built
// from a mediated ad's content; registering a view registers it with that content.
package com.smartadserver.android.library.model;

import android.view.View;

import com.smartadserver.android.library.mediation.SASMediationNativeAdContent;

public class SASNativeAdElement {

    /** An image asset of the ad. */
    public static class ImageElement {
        private final String url;

        public ImageElement(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final SASMediationNativeAdContent content;

    public SASNativeAdElement(SASMediationNativeAdContent content) {
        this.content = content;
    }

    public String getTitle() {
        return content.getTitle();
    }

    public String getBody() {
        return content.getBody();
    }

    public String getCalltoAction() {
        return content.getCallToAction();
    }

    public String getSponsored() {
        return content.getSponsoredMessage();
    }

    /** The icon, or null when the ad has none. */
    public ImageElement getIcon() {
        String url = content.getIconUrl();
        return url == null || url.isEmpty() ? null : new ImageElement(url);
    }

    /** The cover image, or null when the ad has none. */
    public ImageElement getCoverImage() {
        String url = content.getCoverImageUrl();
        return url == null || url.isEmpty() ? null : new ImageElement(url);
    }

    public SASNativeVideoAdElement getMediaElement() {
        return content.getMediaElement();
    }

    public void registerView(View view, View[] clickableViews) {
        content.registerView(view, clickableViews);
    }
}
