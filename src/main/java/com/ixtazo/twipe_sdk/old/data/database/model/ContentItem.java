/*
 * Read-only record of one content item: its own ID, the nullable ID of the content it belongs to,
 * and its type, byline and URL. The constructor sets every field once, and the fields are exposed
 * only through getters.
 */
package com.ixtazo.twipe_sdk.old.data.database.model;

/**
 * Entity of table "CONTENT_ITEM": one item of a content, such as an enrichment (ad, video, image).
 */
public class ContentItem {

    private final long contentItemId;
    /**
     * A boxed Long, so an item may carry no parent content ID.
     */
    private final Long contentID;
    private final String contentType;
    private final String byline;
    private final String contentItemUrl;

    public ContentItem(long contentItemId, Long contentID, String contentType, String byline, String contentItemUrl) {
        this.contentItemId = contentItemId;
        this.contentID = contentID;
        this.contentType = contentType;
        this.byline = byline;
        this.contentItemUrl = contentItemUrl;
    }

    public long getContentItemId() {
        return contentItemId;
    }

    public Long getContentID() {
        return contentID;
    }

    public String getContentType() {
        return contentType;
    }

    public String getByline() {
        return byline;
    }

    public String getContentItemUrl() {
        return contentItemUrl;
    }
}
