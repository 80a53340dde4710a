// Stand-in for the com.smartadserver display-ad SDK's SASInterstitialManager: loads a full-screen ad for a placement
// and shows it; reports on the main thread to its listener.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;
import com.smartadserver.android.library.model.SASAdStatus;

public class SASInterstitialManager {

    public interface InterstitialListener {
        void onInterstitialAdLoaded(SASInterstitialManager manager, SASAdElement element);

        void onInterstitialAdFailedToLoad(SASInterstitialManager manager, Exception error);

        void onInterstitialAdShown(SASInterstitialManager manager);

        void onInterstitialAdFailedToShow(SASInterstitialManager manager, Exception error);

        void onInterstitialAdClicked(SASInterstitialManager manager);

        void onInterstitialAdDismissed(SASInterstitialManager manager);

        void onInterstitialAdVideoEvent(SASInterstitialManager manager, int event);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final SASAdPlacement placement;
    private InterstitialListener interstitialListener;
    private SASAdStatus adStatus = SASAdStatus.NOT_AVAILABLE;

    /**
     * This stub ignores the context, which the SDK uses to load and show the ad.
     */
    public SASInterstitialManager(Context context, SASAdPlacement placement) {
        this.placement = placement;
    }

    public void setInterstitialListener(InterstitialListener interstitialListener) {
        this.interstitialListener = interstitialListener;
    }

    public SASAdStatus getAdStatus() {
        return adStatus;
    }

    public void loadAd() {
        adStatus = SASAdStatus.LOADING;
        mainHandler.post(() -> {
            try {
                // No ad request goes out: the placement's ids alone decide, unlike the SDK, which
                // asks its ad server.
                SASAdElement element = placement.serve();
                adStatus = SASAdStatus.READY;
                if (interstitialListener != null) interstitialListener.onInterstitialAdLoaded(this, element);
            } catch (Exception error) {
                adStatus = SASAdStatus.NOT_AVAILABLE;
                if (interstitialListener != null) interstitialListener.onInterstitialAdFailedToLoad(this, error);
            }
        });
    }

    public void show() {
        mainHandler.post(() -> {
            if (adStatus == SASAdStatus.READY) {
                // Unlike the SDK, nothing is put on screen.
                adStatus = SASAdStatus.SHOWING;
                if (interstitialListener != null) interstitialListener.onInterstitialAdShown(this);
            } else if (interstitialListener != null) {
                interstitialListener.onInterstitialAdFailedToShow(this, new Exception("Ad is " + adStatus));
            }
        });
    }

    public void onDestroy() {
        adStatus = SASAdStatus.NOT_AVAILABLE;
        interstitialListener = null;
    }
}
