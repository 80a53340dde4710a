/*
 * Fills an enrichment row from a ContentItem: onCreateViewHolder inflates the binding, which
 * onBindViewHolder then needs, and each bind sets the byline and picks the picture by content
 * type. Ads and videos get a fixed background and an overlay icon, while image types load a URL or
 * a stored file, resized, and clear the icon.
 */
package com.ixtazo.twipe_sdk.internal.adapter.enrichment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;
import com.ixtazo.twipe_sdk.R;
import com.ixtazo.twipe_sdk.databinding.LayoutEnrichmentRowBinding;
import com.ixtazo.twipe_sdk.internal.utils.Strings;
import com.ixtazo.twipe_sdk.old.api.helper.ContentHelper;
import com.ixtazo.twipe_sdk.old.data.database.model.ContentItem;

import java.io.File;

/**
 * ViewHolder for an enrichment row.
 */
public class EnrichmentItemViewHolder {

    /**
     * Pixel size for every URL or file image; the fixed ad and video drawables are not resized.
     */
    private static final int IMG_ENRICHMENT_TARGET_WIDTH = 150;
    private static final int IMG_ENRICHMENT_TARGET_HEIGHT = 100;

    /**
     * Null until onCreateViewHolder runs, so binding before that throws NullPointerException.
     */
    private LayoutEnrichmentRowBinding viewBinding;

    /**
     * Inflates the row layout and returns its root view.
     */
    public View onCreateViewHolder(LayoutInflater inflater) {
        viewBinding = LayoutEnrichmentRowBinding.inflate(inflater);
        return viewBinding.getRoot();
    }

    /**
     * The content type must be non-null, since a switch on a null String throws
     * NullPointerException.
     */
    public void onBindViewHolder(ContentItem contentItem) {
        String byline = contentItem.getByline();
        String contentType = contentItem.getContentType();
        viewBinding.txtEnrichment.setText(Strings.getOrEmpty(byline));
        // Content types other than these four leave the image and icon exactly as an earlier bind
        // set them.
        switch (contentType) {
            case "ad/url":
                loadAd();
                break;
            case "video/url":
                loadVideo();
                break;
            case "image/url":
            case "ContentItemImageEnrichment":
                loadImage(contentItem);
                break;
        }
    }

    private void loadAd() {
        Context context = viewBinding.getRoot().getContext();
        Picasso.get().load(R.drawable.enrichment_website_background).into(viewBinding.imgEnrichment);
        viewBinding.imgEnrichmentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enrichment_globe));
    }

    private void loadVideo() {
        Context context = viewBinding.getRoot().getContext();
        Picasso.get().load(R.drawable.enrichment_video_background).into(viewBinding.imgEnrichment);
        viewBinding.imgEnrichmentIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.enrichment_play));
    }

    private void loadImage(ContentItem contentItem) {
        Context context = viewBinding.getRoot().getContext();
        String enrichmentURL = contentItem.getContentItemUrl();

        // The stored-file fallback applies only to ContentItemImageEnrichment, so an image/url
        // item with no URL keeps its previous image.
        if (enrichmentURL != null) {
            Picasso.get().load(enrichmentURL).resize(IMG_ENRICHMENT_TARGET_WIDTH, IMG_ENRICHMENT_TARGET_HEIGHT).into(viewBinding.imgEnrichment);
        } else if (contentItem.getContentType().equalsIgnoreCase("ContentItemImageEnrichment")) {
            // Looks up the parent content by its ID to get the publication ID, then builds the
            // file path with the item ID narrowed to int.
            File imageFile = ContentHelper.filePathForContentItemId(ContentHelper.getContentForContentID(contentItem.getContentID().intValue(), context).getPublicationID(), (int) contentItem.getContentItemId(), context);
            if (imageFile.exists()) {
                Picasso.get().load(imageFile).resize(IMG_ENRICHMENT_TARGET_WIDTH, IMG_ENRICHMENT_TARGET_HEIGHT).into(viewBinding.imgEnrichment);
            }
        }
        // Runs on every image path, even when nothing was loaded, so no ad or video icon from an
        // earlier bind stays over the picture.
        viewBinding.imgEnrichmentIcon.setImageDrawable(null);
    }
}
