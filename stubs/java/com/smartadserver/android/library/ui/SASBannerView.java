// Stand-in for the com.smartadserver display-ad SDK's SASBannerView: a view that loads a banner ad for a placement
// (a 320x50 creative) and reports on the main thread to its listener; a click on the loaded banner is reported until
// the banner is destroyed.
package com.smartadserver.android.library.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.smartadserver.android.library.model.SASAdElement;
import com.smartadserver.android.library.model.SASAdPlacement;

public class SASBannerView extends FrameLayout {

    public interface BannerListener {
        void onBannerAdLoaded(SASBannerView bannerView, SASAdElement element);

        void onBannerAdFailedToLoad(SASBannerView bannerView, Exception error);

        void onBannerAdClicked(SASBannerView bannerView);

        void onBannerAdExpanded(SASBannerView bannerView);

        void onBannerAdCollapsed(SASBannerView bannerView);

        void onBannerAdResized(SASBannerView bannerView);

        void onBannerAdClosed(SASBannerView bannerView);

        void onBannerAdVideoEvent(SASBannerView bannerView, int event);
    }

    private static final int CREATIVE_WIDTH = 320;
    private static final int CREATIVE_HEIGHT = 50;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BannerListener bannerListener;
    private double ratio;

    public SASBannerView(Context context) {
        super(context);
    }

    public BannerListener getBannerListener() {
        return bannerListener;
    }

    public void setBannerListener(BannerListener bannerListener) {
        this.bannerListener = bannerListener;
    }

    /** Width over height of the loaded creative; 0 before a banner has loaded. */
    public double getRatio() {
        return ratio;
    }

    /** Releases the banner: a pending load is dropped and the listener hears nothing more. */
    public void onDestroy() {
        mainHandler.removeCallbacksAndMessages(null);
        bannerListener = null;
    }

    public void loadAd(SASAdPlacement placement) {
        mainHandler.post(() -> {
            try {
                SASAdElement element = placement.serve();
                ratio = (double) CREATIVE_WIDTH / CREATIVE_HEIGHT;
                setBackgroundColor(Color.rgb(0x30, 0x80, 0xD0));
                setOnClickListener(view -> {
                    if (bannerListener != null) bannerListener.onBannerAdClicked(this);
                });
                if (bannerListener != null) bannerListener.onBannerAdLoaded(this, element);
            } catch (Exception error) {
                ratio = 0;
                setOnClickListener(null);
                if (bannerListener != null) bannerListener.onBannerAdFailedToLoad(this, error);
            }
        });
    }
}
