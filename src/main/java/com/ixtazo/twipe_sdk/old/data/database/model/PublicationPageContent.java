/*
 * Pairs a content id with the id of the publication it belongs to, as one mutable row; unlike
 * PublicationPage, both ids can still be changed through setters after construction.
 */
package com.ixtazo.twipe_sdk.old.data.database.model;

/**
 * Entity mapped to table "PUBLICATION_PAGE_CONTENT": one content (article) of a publication's pages.
 */
public class PublicationPageContent {

    private long contentID;
    private long publicationID;

    public PublicationPageContent(long contentID, long publicationID) {
        this.contentID = contentID;
        this.publicationID = publicationID;
    }

    public long getContentID() {
        return contentID;
    }

    public void setContentID(long contentID) {
        this.contentID = contentID;
    }

    public long getPublicationID() {
        return publicationID;
    }

    public void setPublicationID(long publicationID) {
        this.publicationID = publicationID;
    }
}
