/*
 * Holds one row of a content package's publication as a mutable bean: the publication and package
 * ids, whether it was downloaded, whether it is the main one, its shelf date and its page count.
 * Every field has a getter and a setter, and hasValidShelfDate checks the shelf date against the
 * clock each time it is called.
 */
package com.ixtazo.twipe_sdk.old.data.database.model;

import java.util.Date;

/**
 * Entity mapped to table "CONTENT_PACKAGE_PUBLICATION": one publication of a content package, its
 * main publication or a supplement.
 */
public class ContentPackagePublication {

    private long publicationID;
    private long contentPackageID;
    private boolean downloaded;
    private boolean main;
    private Date shelfDate;
    private int pageCount;

    public ContentPackagePublication() {
    }

    /**
     * pageCount is not among the arguments, so it stays 0 until setPageCount is called; the
     * no-argument constructor leaves every field at its default, with a null shelf date.
     */
    public ContentPackagePublication(long publicationID, long contentPackageID, boolean downloaded, boolean main,
                                     Date shelfDate) {
        this.publicationID = publicationID;
        this.contentPackageID = contentPackageID;
        this.downloaded = downloaded;
        this.main = main;
        this.shelfDate = shelfDate;
    }

    public long getPublicationID() {
        return publicationID;
    }

    public void setPublicationID(long publicationID) {
        this.publicationID = publicationID;
    }

    public long getContentPackageID() {
        return contentPackageID;
    }

    public void setContentPackageID(long contentPackageID) {
        this.contentPackageID = contentPackageID;
    }

    public boolean getDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }

    public Date getShelfDate() {
        return shelfDate;
    }

    public void setShelfDate(Date shelfDate) {
        this.shelfDate = shelfDate;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    /**
     * A publication stays on the shelf until its shelf date: the date is valid while it lies in the future.
     */
    public boolean hasValidShelfDate() {
        // A null shelf date gives false. The comparison is strict and uses the clock at each call,
        // so a date equal to now, or an hour ago, gives false, while one a second ahead gives
        // true.
        return shelfDate != null && shelfDate.after(new Date());
    }
}
