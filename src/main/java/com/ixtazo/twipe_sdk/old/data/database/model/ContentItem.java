package com.ixtazo.twipe_sdk.old.data.database.model;

/**
 * Entity of table "CONTENT_ITEM": one item of a content, such as an enrichment (ad, video, image).
 */
public class ContentItem {

    private long contentItemId;
    private Long contentID;
    private String contentType;
    private String byline;
    private String contentItemUrl;

    public ContentItem() {
    }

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

    public void setContentItemId(long contentItemId) {
        this.contentItemId = contentItemId;
    }

    public Long getContentID() {
        return contentID;
    }

    public void setContentID(Long contentID) {
        this.contentID = contentID;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public String getByline() {
        return byline;
    }

    public void setByline(String byline) {
        this.byline = byline;
    }

    public String getContentItemUrl() {
        return contentItemUrl;
    }

    public void setContentItemUrl(String contentItemUrl) {
        this.contentItemUrl = contentItemUrl;
    }
}
