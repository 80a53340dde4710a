/*
 * Fans out each reader tracking call to a fixed list of ReaderAnalyticsEngine instances. It is
 * package-private; ReaderAnalyticsManager builds it and hands it to ReaderStateManager on most
 * calls. Each method loops over the engines and passes its arguments unchanged. With an empty
 * list, every call does nothing. An exception from one engine ends the loop, so the engines after
 * it miss that call.
 */
package com.ixtazo.twipe_sdk.internal.analytics;

import com.ixtazo.twipe_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards each track call to every analytics engine it holds, in the order they were handed in.
 */
class ReaderAnalyticsEngineCollection {

    private final List<ReaderAnalyticsEngine> analyticsEngines;

    ReaderAnalyticsEngineCollection(List<ReaderAnalyticsEngine> analyticsEngines) {
        // The list is copied, so later changes to the caller's list do not change which engines
        // are called. A null list throws NullPointerException here.
        this.analyticsEngines = new ArrayList<>(analyticsEngines);
    }

    void trackOpenPublication(long contentPackageId, long publicationId) {
        // Engines are called in list order with no deduplication, so an engine listed twice tracks
        // each call twice.
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackOpenPublication(contentPackageId, publicationId);
        }
    }

    void trackClosePublication() {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackClosePublication();
        }
    }

    void trackVisibleReplicaPages(long contentPackageId, long publicationId, List<PublicationPage> visiblePages) {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackVisibleReplicaPages(contentPackageId, publicationId, visiblePages);
        }
    }

    void trackPercentageInViewChanged(long contentPackageId, long publicationId, List<PublicationPage> visiblePages,
                                      VisibleAreaChangedEvent.VisiblePart[] visiblePageAreas) {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            // Every engine gets the same list and array instances, so an engine that changes them
            // alters what the engines after it see.
            analyticsEngine.trackPercentageInViewChanged(contentPackageId, publicationId, visiblePages, visiblePageAreas);
        }
    }

    void trackOpenedAlbArticle(PublicationPageContent publicationPageContent) {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackOpenedAlbArticle(publicationPageContent);
        }
    }

    void trackSwipedToAlbArticle(PublicationPageContent publicationPageContent) {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackSwipedToAlbArticle(publicationPageContent);
        }
    }

    void trackClosedAlbArticle() {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackClosedAlbArticle();
        }
    }

    void trackReplicaReaderGoToBackground() {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackReplicaReaderGoToBackground();
        }
    }

    void trackAlbReaderGoToBackground() {
        for (ReaderAnalyticsEngine analyticsEngine : analyticsEngines) {
            analyticsEngine.trackAlbReaderGoToBackground();
        }
    }
}
