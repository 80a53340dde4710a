/*
 * Mutable entity that ContentPackageDao reads from and writes to one row of its table, with one
 * field per column. The full constructor takes the values in column order, which is the order
 * ContentPackageDao.readEntity passes them. The setters let the DAO refill an existing object or
 * write back the ID after an insert.
 */
package com.ixtazo.twipe_sdk.old.data.database.model;

import java.util.Date;

/**
 * Entity mapped to table "CONTENT_PACKAGE": one content package of the replica backend's catalogue
 * (an edition with its main publication and its supplements).
 */
public class ContentPackage {

    /**
     * Primary key. An instance made with the no-argument constructor starts at 0.
     */
    private long contentPackageID;
    private String contentPackagePrice;
    private String paymentMethod;
    /**
     * Stored as 1 or 0 in a NOT NULL column.
     */
    private boolean contentPackageDownloaded;
    /**
     * May be null. It is stored as milliseconds, or as SQL NULL when absent.
     */
    private Date contentPackagePublicationDate;

    public ContentPackage() {
    }

    public ContentPackage(long contentPackageID, String contentPackagePrice, String paymentMethod,
                          boolean contentPackageDownloaded, Date contentPackagePublicationDate) {
        this.contentPackageID = contentPackageID;
        this.contentPackagePrice = contentPackagePrice;
        this.paymentMethod = paymentMethod;
        this.contentPackageDownloaded = contentPackageDownloaded;
        this.contentPackagePublicationDate = contentPackagePublicationDate;
    }

    public long getContentPackageID() {
        return contentPackageID;
    }

    public void setContentPackageID(long contentPackageID) {
        this.contentPackageID = contentPackageID;
    }

    public String getContentPackagePrice() {
        return contentPackagePrice;
    }

    public void setContentPackagePrice(String contentPackagePrice) {
        this.contentPackagePrice = contentPackagePrice;
    }

    public String getPaymentMethod() {
        return paymentMethod;
    }

    public void setPaymentMethod(String paymentMethod) {
        this.paymentMethod = paymentMethod;
    }

    public boolean getContentPackageDownloaded() {
        return contentPackageDownloaded;
    }

    public void setContentPackageDownloaded(boolean contentPackageDownloaded) {
        this.contentPackageDownloaded = contentPackageDownloaded;
    }

    public Date getContentPackagePublicationDate() {
        return contentPackagePublicationDate;
    }

    public void setContentPackagePublicationDate(Date contentPackagePublicationDate) {
        this.contentPackagePublicationDate = contentPackagePublicationDate;
    }
}
