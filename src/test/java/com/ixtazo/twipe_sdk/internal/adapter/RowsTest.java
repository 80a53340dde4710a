/*
 * Binds enrichment and section rows through their holders under Robolectric and checks what each
 * row shows. A Picasso singleton records every request through its request transformer, so a test
 * can read back what a row asked Picasso to load. The bind helper checks the row's icon drawable
 * and returns the latest recorded request. Before each test the SDK is started with a local base
 * URL, and the database the rows read comes from TwipeSDKInternal afterwards.
 */
package com.ixtazo.twipe_sdk.internal.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.ixtazo.twipe_sdk.R;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfiguration;
import com.ixtazo.twipe_sdk.exposed.ReplicaReaderConfigurator;
import com.ixtazo.twipe_sdk.internal.TwipeSDKInternal;
import com.ixtazo.twipe_sdk.internal.adapter.enrichment.EnrichmentItemViewHolder;
import com.ixtazo.twipe_sdk.internal.adapter.section.SectionDropDownItemHolder;
import com.ixtazo.twipe_sdk.internal.adapter.section.SectionItem;
import com.ixtazo.twipe_sdk.old.api.helper.ContentHelper;
import com.ixtazo.twipe_sdk.old.data.database.dao.base.DaoSession;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentItem;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentPackagePublication;
import com.ixtazo.twipe_sdk.old.data.database.model.PublicationPageContent;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RowsTest {

    /** What each row asked Picasso to load. */
    private static List<Request> requests;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Picasso accepts its singleton only once per process. The recording instance is therefore
        // built on the first setUp, and later tests reuse the static list.
        if (requests == null) {
            requests = new ArrayList<>();
            // The transformer records the request and returns it unchanged.
            Picasso.setSingletonInstance(new Picasso.Builder(context).requestTransformer(request -> {
                requests.add(request);
                return request;
            }).build());
        }
        ReplicaReaderConfigurator.getInstance().start(context, new ReplicaReaderConfiguration("http://127.0.0.1:1", 7), null);
    }

    /**
     * Binds item into the shared holder and asserts the icon: no drawable when icon is null,
     * otherwise one created from that resource id. Returns the last recorded request, so it
     * assumes the bind made one.
     */
    private Request bind(ContentItem item, View row, EnrichmentItemViewHolder holder, Integer icon) {
        holder.onBindViewHolder(item);
        ImageView iconView = row.findViewById(R.id.imgEnrichmentIcon);
        if (icon == null) {
            assertNull(iconView.getDrawable());
        } else {
            assertEquals((int) icon, shadowOf(iconView.getDrawable()).getCreatedFromResId());
        }
        return requests.get(requests.size() - 1);
    }

    @Test
    public void enrichmentRowsBindTheirImageAndIcon() throws Exception {
        DaoSession session = TwipeSDKInternal.getInstance().getDaoSession();
        // Publication 10 of package 1 and page content 5 within it. Every content item below
        // points to 5.
        session.getContentPackagePublicationDao().insert(new ContentPackagePublication(10, 1, true, true, null));
        session.getPublicationPageContentDao().insert(new PublicationPageContent(5, 10));
        // An empty file where content item 7 of publication 10 is stored, so the local-image row
        // below has a file to load.
        File stored = ContentHelper.filePathForContentItemId(10, 7, context);
        assertTrue(stored.getParentFile().mkdirs() && stored.createNewFile());

        EnrichmentItemViewHolder holder = new EnrichmentItemViewHolder();
        // One row view is rebound for every item, so each bind must overwrite what the previous
        // item set.
        View row = holder.onCreateViewHolder(LayoutInflater.from(context));
        // A URL item: website background, globe icon and the item's title as text.
        assertEquals(R.drawable.enrichment_website_background,
                bind(new ContentItem(1, 5L, "ad/url", "Sponsor", null), row, holder, R.drawable.enrichment_globe).resourceId);
        assertEquals("Sponsor", ((TextView) row.findViewById(R.id.txtEnrichment)).getText().toString());
        assertEquals(R.drawable.enrichment_video_background,
                bind(new ContentItem(2, 5L, "video/url", null, null), row, holder, R.drawable.enrichment_play).resourceId);
        // A null title leaves empty text, not "Sponsor" from the previous bind.
        assertEquals("", ((TextView) row.findViewById(R.id.txtEnrichment)).getText().toString());
        // An image item with its own URL loads that URL and shows no icon.
        assertEquals("https://img.example.com/a.jpg",
                bind(new ContentItem(3, 5L, "image/url", null, "https://img.example.com/a.jpg"), row, holder, null).uri.toString());
        // An image enrichment without a URL loads the stored file, resized to a width of 150.
        Request local = bind(new ContentItem(7, 5L, "ContentItemImageEnrichment", null, null), row, holder, null);
        assertEquals(stored.getAbsolutePath(), local.uri.getPath());
        assertEquals(150, local.targetWidth);
    }

    @Test
    public void sectionRowShowsItsMenuName() {
        SectionDropDownItemHolder holder = new SectionDropDownItemHolder();
        TextView row = (TextView) holder.onCreateViewHolder(LayoutInflater.from(context));
        holder.onBindViewHolder(new SectionItem("Sport"));
        assertEquals("Sport", row.getText().toString());
        assertEquals(context.getColor(R.color.disabled_category_color_phone), row.getCurrentTextColor());
    }
}
