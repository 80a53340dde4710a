/*
 * Gives the reader one place to report its analytics calls. Every method delegates to a single
 * ReaderStateManager. Opening and closing publications and ALB articles, page visibility changes,
 * interstitials and background changes also pass the engine collection built from the
 * constructor's list. The two onTrack methods pass only their events.
 */
package com.ixtazo.twipe_sdk.internal.analytics;

import com.ixtazo.twipe_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.twipe_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.twipe_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

/**
 * Where the reader hands its calls: passes each one to the {@link ReaderStateManager}, which tracks it on the
 * analytics engines and sends the view events to the app's analytics listener as the reader's state allows.
 */
public class ReaderAnalyticsManager {

    /**
     * Created with the manager, so every call on one manager goes to the same state manager
     * instance.
     */
    private final ReaderStateManager readerStateManager = new ReaderStateManager();
    private final ReaderAnalyticsEngineCollection analyticsEngineCollection;

    /**
     * @param analyticsEngines The app's analytics engines, each tracking every reader call.
     */
    public ReaderAnalyticsManager(List<ReaderAnalyticsEngine> analyticsEngines) {
        // The collection copies the list, so engines added to the caller's list after construction
        // are never called.
        analyticsEngineCollection = new ReaderAnalyticsEngineCollection(analyticsEngines);
    }

    public void onOpenPublication(long contentPackageId, long publicationId) {
        readerStateManager.onOpenPublication(contentPackageId, publicationId, analyticsEngineCollection);
    }

    public void onClosePublication() {
        readerStateManager.onClosePublication(analyticsEngineCollection);
    }

    public void onReplicaPageVisibilityChanged(List<PublicationPage> visiblePages,
                                               VisibleAreaChangedEvent.VisiblePart[] visiblePageAreas) {
        readerStateManager.onReplicaPageVisibilityChanged(visiblePages, visiblePageAreas, analyticsEngineCollection);
    }

    public void onOpenALB(PublicationPageContent publicationPageContent) {
        readerStateManager.onOpenALB(publicationPageContent, analyticsEngineCollection);
    }

    public void onSwipeToALB(PublicationPageContent publicationPageContent) {
        readerStateManager.onSwipeToALB(publicationPageContent, analyticsEngineCollection);
    }

    public void onCloseALB() {
        readerStateManager.onCloseALB(analyticsEngineCollection);
    }

    /**
     * ReaderAnalyticsEngine has no interstitial methods. These calls go to the state manager,
     * together with the collection.
     */
    public void onInterstitialOpened() {
        readerStateManager.onInterstitialOpened(analyticsEngineCollection);
    }

    public void onInterstitialClosed() {
        readerStateManager.onInterstitialClosed(analyticsEngineCollection);
    }

    /**
     * Going to the background and returning are single calls here, while the engine interface has
     * separate background calls for the replica and ALB readers and none for returning.
     */
    public void onGoToBackground() {
        readerStateManager.onGoToBackground(analyticsEngineCollection);
    }

    public void onReturnFromBackground() {
        readerStateManager.onReturnFromBackground(analyticsEngineCollection);
    }

    /**
     * Unlike the other methods, the two event calls hand over no engine collection, only the
     * events themselves.
     */
    public void onTrackReplicaPageViewEvents(List<PageViewEvent> pageViewEvents) {
        readerStateManager.onTrackReplicaPageViewEvents(pageViewEvents);
    }

    public void onTrackReplicaArticleViewEvent(ArticleViewEvent articleViewEvent) {
        readerStateManager.onTrackReplicaArticleViewEvent(articleViewEvent);
    }
}
