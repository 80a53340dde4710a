/*
 * Drives ReaderAnalyticsManager through reading sessions and records two outputs. A proxy engine
 * records the names of the engine methods called, and the listener given to the SDK at start
 * records events as name plus page reference. assertCalls checks both recordings and clears them,
 * so each block of calls in a test is judged alone. The tests pin which calls are dropped with no
 * publication open, with an article open, in the background or behind an interstitial, and what is
 * replayed on return.
 */
package com.ixtazo.twipe_sdk.internal.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.robolectric.RuntimeEnvironment;

import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfiguration;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.exposed.model.analytics.ArticleViewEvent;
import com.ixtazo.twipe_sdk.exposed.model.analytics.PageViewEvent;
import com.ixtazo.twipe_sdk.exposed.model.analytics.ReplicaAnalyticsEvent;
import com.ixtazo.twipe_sdk.modules.reader_v4.listener.VisibleAreaChangedEvent.VisiblePart;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPage;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReaderAnalyticsManagerTest {

    /**
     * Engine method names, in call order.
     */
    private final List<String> tracked = new ArrayList<>();
    /**
     * Listener events, as "eventName pageReference".
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Two pages of publication 10.
     */
    private final List<PublicationPage> pages = Arrays.asList(new PublicationPage(1, 10, 1), new PublicationPage(2, 10, 2));
    private final PublicationPageContent article = new PublicationPageContent(5, 10);
    private ReaderAnalyticsManager reader;
    private List<PageViewEvent> pageViews;
    private ArticleViewEvent articleView;

    @Before
    public void setUp() {
        ReplicaReaderConfigurator.getInstance().start(RuntimeEnvironment.getApplication(),
                new ReplicaReaderConfiguration("http://127.0.0.1:1", 7),
                event -> events.add(event.getEventName() + " " + event.getEventParameters().get("PageReference")));
        // the app's engine: records each track call by its name
        ReaderAnalyticsEngine engine = (ReaderAnalyticsEngine) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{ReaderAnalyticsEngine.class}, (proxy, method, args) -> tracked.add(method.getName()));
        reader = new ReaderAnalyticsManager(Collections.singletonList(engine));
        // The shared fields are set once. The two page views differ only in reference and number,
        // giving p1 and p2.
        PageViewEvent.Builder page = new PageViewEvent.Builder().date(new Date(1700000000000L)).editionName("Morning")
                .regionToken("BE").publicationTitleFormat("Daily").publicationType("replica").subscriptionReference("S1");
        pageViews = Arrays.asList(page.pageReference("p1").pageNumber("1").build(), page.pageReference("p2").pageNumber("2").build());
        articleView = new ArticleViewEvent.Builder().date(new Date(1700000000000L)).editionName("Morning").regionToken("BE")
                .publicationTitleFormat("Daily").publicationType("replica").subscriptionReference("S1")
                .pageReference("p1").articleTitle("Title").articleReference("a5").build();
    }

    /**
     * Compares both recordings with the expectation, then empties them for the next block.
     */
    private void assertCalls(List<String> expectedTracked, String... expectedEvents) {
        assertEquals(expectedTracked, tracked);
        assertEquals(Arrays.asList(expectedEvents), events);
        tracked.clear();
        events.clear();
    }

    @Test
    public void readingSessionFeedsEnginesAndListener() {
        // Opening tracks the publication. The visibility change tracks the visible pages, and the
        // page views reach the listener as p1 and p2.
        reader.onOpenPublication(1, 10);
        reader.onReplicaPageVisibilityChanged(pages, null);
        reader.onTrackReplicaPageViewEvents(pageViews);
        assertCalls(Arrays.asList("trackOpenPublication", "trackVisibleReplicaPages"), "PageView p1", "PageView p2");

        // The article open is tracked and its view forwarded. Closing it tracks the close, tracks
        // the visible pages again and re-sends the page views p1 and p2.
        reader.onOpenALB(article);
        reader.onTrackReplicaArticleViewEvent(articleView);
        reader.onSwipeToALB(new PublicationPageContent(6, 10));
        reader.onCloseALB();
        assertCalls(Arrays.asList("trackOpenedAlbArticle", "trackSwipedToAlbArticle", "trackClosedAlbArticle", "trackVisibleReplicaPages"),
                "ArticleView p1", "PageView p1", "PageView p2");

        // With visible parts (60 and 40), the change is tracked as percentage in view. Going to
        // background is tracked, and returning repeats the percentage and re-sends the page views.
        reader.onReplicaPageVisibilityChanged(pages, new VisiblePart[]{new VisiblePart(60), new VisiblePart(40)});
        reader.onGoToBackground();
        reader.onReturnFromBackground();
        assertCalls(Arrays.asList("trackPercentageInViewChanged", "trackReplicaReaderGoToBackground", "trackPercentageInViewChanged"),
                "PageView p1", "PageView p2");

        // An interstitial is tracked like going to background. A return from background while it
        // shows changes nothing; only its closing restores the view. Closing the publication sends
        // no listener event.
        reader.onInterstitialOpened();
        reader.onReturnFromBackground(); // an interstitial is not the background: ignored
        reader.onInterstitialClosed();
        reader.onClosePublication();
        assertCalls(Arrays.asList("trackReplicaReaderGoToBackground", "trackPercentageInViewChanged", "trackClosePublication"));
    }

    @Test
    public void closedReaderIgnoresCallsAndRefusesPagesBeforeOpen() {
        // With no publication open, every call is dropped, and setting visible pages throws
        // IllegalStateException.
        reader.onOpenALB(article);
        reader.onSwipeToALB(article);
        reader.onCloseALB();
        reader.onGoToBackground();
        reader.onInterstitialOpened();
        reader.onTrackReplicaPageViewEvents(pageViews);
        reader.onTrackReplicaArticleViewEvent(articleView);
        assertCalls(Collections.emptyList());
        assertThrows(IllegalStateException.class, () -> reader.onReplicaPageVisibilityChanged(pages, null));
    }

    @Test
    public void articleStateIsRestoredAfterBackgroundAndInterstitial() {
        reader.onOpenPublication(1, 10);
        reader.onOpenALB(article);
        reader.onReplicaPageVisibilityChanged(pages, null); // kept, not tracked, while reading the article
        // With an article open, going to background is tracked at the article-reader level. By the
        // end of this block the listener holds the article view twice, and the return reopens the
        // article.
        reader.onGoToBackground();
        reader.onTrackReplicaArticleViewEvent(articleView);
        reader.onReturnFromBackground();
        assertCalls(Arrays.asList("trackOpenPublication", "trackOpenedAlbArticle", "trackAlbReaderGoToBackground", "trackOpenedAlbArticle"),
                "ArticleView p1", "ArticleView p1");

        // An interstitial over an article is tracked as the article reader going to background,
        // and closing it reopens the article. Closing the article then tracks the pages kept while
        // it was open.
        reader.onInterstitialOpened();
        reader.onOpenALB(article); // ignored while the interstitial shows
        reader.onInterstitialClosed();
        reader.onCloseALB();
        assertCalls(Arrays.asList("trackAlbReaderGoToBackground", "trackOpenedAlbArticle", "trackClosedAlbArticle", "trackVisibleReplicaPages"));
    }
}
