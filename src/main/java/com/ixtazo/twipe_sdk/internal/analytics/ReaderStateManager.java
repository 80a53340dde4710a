/*
 * Tracks which view of the replica reader is showing, as a ReaderState, and forwards each
 * transition to the ReaderAnalyticsEngineCollection the caller passes in. onOpenPublication must
 * come first, since it records the content package and publication IDs that later visibility calls
 * require. The last visible pages, page areas, ALB article and view events are kept so that
 * closing an ALB article, returning from background or closing an interstitial can report again
 * what is showing. Page and article view events reach the app's ReplicaAnalyticsListener only in
 * the matching replica or ALB states.
 */
package com.ixtazo.twipe_sdk.internal.analytics;

import com.ixtazo.twipe_sdk.exposed.listener.ReplicaAnalyticsListener;
import com.ixtazo.twipe_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.twipe_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

/**
 * Manages the state of the replica reader internally and calls the appropriate tracking methods
 * based on the current reader state.
 */
class ReaderStateManager {

    /**
     * Starts CLOSED; only onOpenPublication leaves CLOSED, and only onClosePublication returns to
     * it.
     */
    private ReaderState readerState = ReaderState.CLOSED;

    /**
     * Both null while closed; onReplicaPageVisibilityChanged throws without them.
     */
    private Long currContentPackageId;
    private Long currPublicationId;

    /**
     * Latest pages and areas reported, kept even during ALB reading so they can be tracked again
     * when the replica is back in front; a null area array means only pages are tracked, not
     * percentages.
     */
    private List<PublicationPage> currVisiblePages;
    private VisibleAreaChangedEvent.VisiblePart[] currVisiblePageAreas;
    private PublicationPageContent currVisibleAlbArticle;

    /**
     * Last events given to the tracking methods, replayed after a return from background.
     */
    private List<PageViewEvent> currentPageViewEvents;
    private ArticleViewEvent currentArticleViewEvent;

    protected ReaderStateManager() {
    }

    /**
     * <p>Tracks an opened publication in the application (replica reader)</p>
     *
     * @param pContentPackageId Unique id of the publication (Content Package)'s service
     * @param pPublicationId    Unique id of the publication
     */
    protected void onOpenPublication(long pContentPackageId, long pPublicationId, ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        readerState = ReaderState.REPLICA_READING;

        currContentPackageId = pContentPackageId;
        currPublicationId = pPublicationId;

        analyticsEngineCollection.trackOpenPublication(pContentPackageId, pPublicationId);
    }

    /**
     * <p>Tracks a closed publication in the application (replica reader)</p>
     */
    protected void onClosePublication(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        readerState = ReaderState.CLOSED;

        // The page areas and the ALB article are not cleared here and keep their values.
        currContentPackageId = null;
        currPublicationId = null;
        currVisiblePages = null;
        currentPageViewEvents = null;
        currentArticleViewEvent = null;

        analyticsEngineCollection.trackClosePublication();
    }

    protected void onReplicaPageVisibilityChanged(List<PublicationPage> pVisiblePages, VisibleAreaChangedEvent.VisiblePart[] pVisiblePageAreas, ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // Calling this after onClosePublication also throws, because closing clears both IDs.
        if (currContentPackageId == null || currPublicationId == null) {
            throw new IllegalStateException("onReplicaPageVisibilityChanged called before onOpenPublication");
        }

        // A page change while backgrounded from replica reading counts as reading again.
        if (readerState == ReaderState.REPLICA_READING || readerState == ReaderState.BACKGROUND_WHILE_REPLICA) {
            readerState = ReaderState.REPLICA_READING;

            currVisiblePages = pVisiblePages;
            currVisiblePageAreas = pVisiblePageAreas;

            // Without area data only the visible pages are tracked; with it the percentage in view
            // is tracked instead.
            if (pVisiblePageAreas == null) {
                analyticsEngineCollection.trackVisibleReplicaPages(currContentPackageId, currPublicationId, pVisiblePages);
            } else {
                analyticsEngineCollection.trackPercentageInViewChanged(currContentPackageId, currPublicationId, pVisiblePages, pVisiblePageAreas);
            }
        } else if (readerState == ReaderState.ALB_READING || readerState == ReaderState.BACKGROUND_WHILE_ALB) {
            // During ALB reading the pages are only stored, so onCloseALB can track them later;
            // interstitial states ignore page changes entirely.
            currVisiblePages = pVisiblePages;
            currVisiblePageAreas = pVisiblePageAreas;
        }
    }

    protected void onOpenALB(PublicationPageContent publicationPageContent, ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // Opening works from replica reading and also from BACKGROUND_WHILE_ALB, which moves
        // straight to ALB_READING; every other state ignores the call.
        if (readerState != ReaderState.REPLICA_READING && readerState != ReaderState.BACKGROUND_WHILE_ALB) {
            return;
        }

        readerState = ReaderState.ALB_READING;

        currVisibleAlbArticle = publicationPageContent;

        analyticsEngineCollection.trackOpenedAlbArticle(publicationPageContent);
    }

    protected void onSwipeToALB(PublicationPageContent publicationPageContent, ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // Swipes count only while an ALB article is open and in front.
        if (readerState != ReaderState.ALB_READING) {
            return;
        }

        currVisibleAlbArticle = publicationPageContent;

        analyticsEngineCollection.trackSwipedToAlbArticle(publicationPageContent);
    }

    protected void onCloseALB(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        if (readerState != ReaderState.ALB_READING) {
            return;
        }

        readerState = ReaderState.REPLICA_READING;

        analyticsEngineCollection.trackClosedAlbArticle();

        // Without a publication or stored pages nothing more is tracked, though the state has
        // already changed.
        if (currContentPackageId == null || currPublicationId == null || currVisiblePages == null) {
            return;
        }

        // The state is REPLICA_READING by now, so the stored page events are sent to the listener
        // again before the visible pages are tracked; stored areas are not used here.
        onTrackReplicaPageViewEvents(currentPageViewEvents);
        analyticsEngineCollection.trackVisibleReplicaPages(currContentPackageId, currPublicationId, currVisiblePages);
    }

    /**
     * Called when an interstitial, or any other full-screen view on top of the replica reader, is opened.
     *
     * @param analyticsEngineCollection The {@link ReaderAnalyticsEngineCollection} to be used for tracking
     */
    protected void onInterstitialOpened(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // The app is not running in the background here,
        // yet it is tracked as going to the background
        if (readerState == ReaderState.REPLICA_READING) {
            // Separate interstitial states keep onReturnFromBackground from acting, since it only
            // handles the background states.
            readerState = ReaderState.INTERSTITIAL_WHILE_REPLICA;

            analyticsEngineCollection.trackReplicaReaderGoToBackground();
        } else if (readerState == ReaderState.ALB_READING) {
            readerState = ReaderState.INTERSTITIAL_WHILE_ALB;

            analyticsEngineCollection.trackAlbReaderGoToBackground();
        }
    }

    /**
     * Called when an interstitial, or any other full-screen view on top of the replica reader, is closed.
     *
     * @param analyticsEngineCollection The {@link ReaderAnalyticsEngineCollection} to be used for tracking
     */
    protected void onInterstitialClosed(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // The app is not returning from the background here,
        // yet it is tracked as a return from the background
        if (readerState == ReaderState.INTERSTITIAL_WHILE_REPLICA) {
            // Unlike onReturnFromBackground, no stored view events are replayed here.
            onReturnFromBackgroundWhileReplicaReading(analyticsEngineCollection);
        } else if (readerState == ReaderState.INTERSTITIAL_WHILE_ALB) {
            onReturnFromBackgroundWhileAlbReading(analyticsEngineCollection);
        }
    }

    /**
     * <p>Tracks that the application goes to background</p>
     */
    protected void onGoToBackground(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // Example: from REPLICA_READING this moves to BACKGROUND_WHILE_REPLICA and reports the
        // background step; onReturnFromBackground later restores REPLICA_READING, tracks the
        // stored pages again and replays the stored page events. Other states are left unchanged.
        if (readerState == ReaderState.REPLICA_READING) {
            readerState = ReaderState.BACKGROUND_WHILE_REPLICA;

            analyticsEngineCollection.trackReplicaReaderGoToBackground();
        } else if (readerState == ReaderState.ALB_READING) {
            readerState = ReaderState.BACKGROUND_WHILE_ALB;

            analyticsEngineCollection.trackAlbReaderGoToBackground();
        }
    }

    /**
     * <p>Tracks that the application goes to foreground again</p>
     */
    protected void onReturnFromBackground(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        if (readerState == ReaderState.BACKGROUND_WHILE_REPLICA) {
            onReturnFromBackgroundWhileReplicaReading(analyticsEngineCollection);

            // Replays the list stored by the last tracking call, if any, which that method then
            // stores again.
            onTrackReplicaPageViewEvents(currentPageViewEvents);
        } else if (readerState == ReaderState.BACKGROUND_WHILE_ALB) {
            onReturnFromBackgroundWhileAlbReading(analyticsEngineCollection);

            // The state is ALB_READING here, so the stored article event is forwarded again.
            onTrackReplicaArticleViewEvent(currentArticleViewEvent);
        }
    }

    /**
     * Ignores a null or empty list, and stores nothing when no listener is registered. Otherwise
     * the list is stored in any state but forwarded one by one only in REPLICA_READING or
     * BACKGROUND_WHILE_REPLICA; events arriving during ALB reading are held until onCloseALB
     * replays them.
     */
    protected void onTrackReplicaPageViewEvents(List<PageViewEvent> pPublicationPageEvents) {
        ReplicaAnalyticsListener analyticsListener = TwipeSDKInternal.getInstance().getAnalyticsListener();

        if (analyticsListener == null || pPublicationPageEvents == null || pPublicationPageEvents.isEmpty()) {
            return;
        }

        currentPageViewEvents = pPublicationPageEvents;

        if (readerState == ReaderState.REPLICA_READING || readerState == ReaderState.BACKGROUND_WHILE_REPLICA) {
            for (int i = 0; i < pPublicationPageEvents.size(); i++) {
                PageViewEvent currentPublicationPageEvent = pPublicationPageEvents.get(i);
                analyticsListener.onReplicaEvent(currentPublicationPageEvent);
            }
        }
    }

    /**
     * Same rule for one article event: stored whenever a listener exists, forwarded only in
     * ALB_READING or BACKGROUND_WHILE_ALB.
     */
    protected void onTrackReplicaArticleViewEvent(ArticleViewEvent pArticleViewEvent) {
        ReplicaAnalyticsListener analyticsListener = TwipeSDKInternal.getInstance().getAnalyticsListener();

        if (analyticsListener == null || pArticleViewEvent == null) {
            return;
        }

        currentArticleViewEvent = pArticleViewEvent;

        if (readerState == ReaderState.ALB_READING || readerState == ReaderState.BACKGROUND_WHILE_ALB) {
            analyticsListener.onReplicaEvent(pArticleViewEvent);
        }
    }

    // Private methods
    private void onReturnFromBackgroundWhileReplicaReading(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // The state is restored before the null checks, so it changes even when there is nothing
        // to track.
        readerState = ReaderState.REPLICA_READING;

        if (currContentPackageId == null || currPublicationId == null || currVisiblePages == null) {
            return;
        }

        // As in onReplicaPageVisibilityChanged, the stored areas decide between page tracking and
        // percentage-in-view tracking.
        if (currVisiblePageAreas == null) {
            analyticsEngineCollection.trackVisibleReplicaPages(currContentPackageId, currPublicationId, currVisiblePages);
        } else {
            analyticsEngineCollection.trackPercentageInViewChanged(currContentPackageId, currPublicationId, currVisiblePages, currVisiblePageAreas);
        }
    }

    private void onReturnFromBackgroundWhileAlbReading(ReaderAnalyticsEngineCollection analyticsEngineCollection) {
        // Reports the stored article as opened again, since the background or interstitial step
        // tracked the ALB reader as gone.
        readerState = ReaderState.ALB_READING;

        if (currVisibleAlbArticle == null) {
            return;
        }

        analyticsEngineCollection.trackOpenedAlbArticle(currVisibleAlbArticle);
    }

    /**
     * Two reading modes, each with a background and an interstitial variant that remembers which
     * mode to resume, plus CLOSED.
     */
    protected enum ReaderState {
        REPLICA_READING,
        ALB_READING,
        BACKGROUND_WHILE_REPLICA,
        BACKGROUND_WHILE_ALB,
        INTERSTITIAL_WHILE_REPLICA,
        INTERSTITIAL_WHILE_ALB,
        CLOSED
    }
}
