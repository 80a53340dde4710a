/*
 * Holds one replica page row that cannot change: its own id, the id of the publication it belongs
 * to and its page number, all set once by the constructor and read through getters.
 */
package com.ixtazo.twipe_sdk.old.data.database.model;

/**
 * Entity of table "PUBLICATION_PAGE": one replica page of a publication.
 */
public class PublicationPage {

    private final long pageID;
    private final long publicationID;
    private final int pageNumber;

    public PublicationPage(long pageID, long publicationID, int pageNumber) {
        this.pageID = pageID;
        this.publicationID = publicationID;
        this.pageNumber = pageNumber;
    }

    public long getPageID() {
        return pageID;
    }

    public long getPublicationID() {
        return publicationID;
    }

    public int getPageNumber() {
        return pageNumber;
    }
}
