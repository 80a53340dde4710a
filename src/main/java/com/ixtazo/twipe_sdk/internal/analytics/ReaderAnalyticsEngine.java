/*
 * Defines the reader tracking calls an analytics engine receives. ReaderAnalyticsEngineCollection
 * forwards each one to every engine with the same arguments. The calls cover opening and closing a
 * publication, replica page visibility and visible areas, opening, swiping to and closing an ALB
 * article, and each of the two readers going to the background. There is no call for returning
 * from the background.
 */
package com.ixtazo.twipe_sdk.internal.analytics;

import com.ixtazo.twipe_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import java.util.List;

/**
 * An analytics engine of the app that tracks the reader: handed to {@link ReaderAnalyticsManager} by the caller.
 */
public interface ReaderAnalyticsEngine {

    void trackOpenPublication(long contentPackageId, long publicationId);

    void trackClosePublication();

    void trackVisibleReplicaPages(long contentPackageId, long publicationId, List<PublicationPage> visiblePages);

    void trackPercentageInViewChanged(long contentPackageId, long publicationId, List<PublicationPage> visiblePages,
                                      VisibleAreaChangedEvent.VisiblePart[] visiblePageAreas);

    void trackOpenedAlbArticle(PublicationPageContent publicationPageContent);

    void trackSwipedToAlbArticle(PublicationPageContent publicationPageContent);

    void trackClosedAlbArticle();

    void trackReplicaReaderGoToBackground();

    void trackAlbReaderGoToBackground();
}
