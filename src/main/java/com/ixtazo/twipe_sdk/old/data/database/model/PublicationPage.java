package com.ixtazo.twipe_sdk.old.data.database.model;

/**
 * Entity of table "PUBLICATION_PAGE": one replica page of a publication.
 */
public class PublicationPage {

    private long pageID;
    private long publicationID;
    private int pageNumber;

    public PublicationPage() {
    }

    public PublicationPage(long pageID, long publicationID, int pageNumber) {
        this.pageID = pageID;
        this.publicationID = publicationID;
        this.pageNumber = pageNumber;
    }

    public long getPageID() {
        return pageID;
    }

    public void setPageID(long pageID) {
        this.pageID = pageID;
    }

    public long getPublicationID() {
        return publicationID;
    }

    public void setPublicationID(long publicationID) {
        this.publicationID = publicationID;
    }

    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }
}
