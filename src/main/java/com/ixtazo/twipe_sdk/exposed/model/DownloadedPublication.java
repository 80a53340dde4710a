/*
 * Immutable value object for a downloaded publication: its content package and publication ids,
 * date, thumbnail path and download token. It can travel between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must keep the same field order so that
 * CREATOR rebuilds an instance equal to the one written.
 */
package com.ixtazo.twipe_sdk.exposed.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;
import java.util.Objects;

public final class DownloadedPublication implements Parcelable {

    private final int contentPackageId;
    private final int publicationId;
    private final Date publicationDate;
    private final String thumbnailPath;
    private final String downloadToken;

    /**
     * Constructs a new {@link DownloadedPublication}.
     *
     * @param contentPackageId ID of the content package the publication belongs to.
     * @param publicationId    ID of the publication.
     */
    public DownloadedPublication(int contentPackageId, int publicationId, Date publicationDate, String thumbnailPath, String downloadToken) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.publicationDate = publicationDate;
        this.thumbnailPath = thumbnailPath;
        this.downloadToken = downloadToken;
    }

    /**
     * Stamps the current time and uses empty strings for path and token. Two instances built with
     * the same ids a millisecond apart are therefore not equal, because equals and hashCode
     * include the date.
     */
    public DownloadedPublication(int contentPackageId, int publicationId) {
        this.contentPackageId = contentPackageId;
        this.publicationId = publicationId;
        this.publicationDate = new Date();
        this.thumbnailPath = "";
        this.downloadToken = "";
    }

    public int getContentPackageId() {
        return contentPackageId;
    }

    public int getPublicationId() {
        return publicationId;
    }

    public Date getPublicationDate() {
        return publicationDate;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public String getDownloadToken() {
        return downloadToken;
    }

    @Override
    public boolean equals(final Object object) {
        if (this == object) return true;
        if (object == null || getClass() != object.getClass()) return false;
        final DownloadedPublication that = (DownloadedPublication) object;
        // All five fields take part, matching hashCode, so instances can serve as keys in
        // hash-based collections.
        return contentPackageId == that.contentPackageId &&
                publicationId == that.publicationId &&
                Objects.equals(publicationDate, that.publicationDate) &&
                Objects.equals(thumbnailPath, that.thumbnailPath) &&
                Objects.equals(downloadToken, that.downloadToken);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contentPackageId, publicationId, publicationDate, thumbnailPath, downloadToken);
    }

    @Override
    public String toString() {
        return "PublicationInfo{" +
                "contentPackageId=" + contentPackageId +
                ", publicationId=" + publicationId +
                ", publicationDate=" + publicationDate +
                ", thumbnailPath=" + thumbnailPath +
                ", downloadToken=" + downloadToken +
                '}';
    }

    /*
     Parcelable implementation
    */
    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors or other special objects.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here is the read order in the Parcel constructor; changing one without
        // the other shifts every later field.
        dest.writeInt(contentPackageId);
        dest.writeInt(publicationId);
        // The date travels as epoch milliseconds, so publicationDate must not be null when
        // writing, since getTime is called on it.
        dest.writeLong(publicationDate.getTime());
        dest.writeString(thumbnailPath);
        dest.writeString(downloadToken);
    }

    /**
     * Reads back fields in exactly the sequence writeToParcel wrote them, rebuilding the date from
     * its millisecond value.
     */
    protected DownloadedPublication(Parcel in) {
        contentPackageId = in.readInt();
        publicationId = in.readInt();
        publicationDate = new Date(in.readLong());
        thumbnailPath = in.readString();
        downloadToken = in.readString();
    }

    /**
     * Android looks up this static field by name to recreate instances and typed arrays from a
     * Parcel.
     */
    public static final Parcelable.Creator<DownloadedPublication> CREATOR = new Parcelable.Creator<DownloadedPublication>() {
        @Override
        public DownloadedPublication createFromParcel(Parcel in) {
            return new DownloadedPublication(in);
        }

        @Override
        public DownloadedPublication[] newArray(int size) {
            return new DownloadedPublication[size];
        }
    };
}
