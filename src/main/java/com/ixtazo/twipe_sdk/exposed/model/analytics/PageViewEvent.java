package com.ixtazo.twipe_sdk.exposed.model.analytics;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Immutable analytics event for one page view. All values are held as strings. Instances can only
 * be created through Builder, which enforces the required fields.
 */
public final class PageViewEvent extends ReplicaAnalyticsEvent {

    private final String date;
    private final String editionName;
    private final String regionToken;
    private final String publicationTitleFormat;
    private final String publicationType;
    private final String subscriptionReference;
    private final String pageReference;
    private final String pageNumber;
    private final String publicationSection;

    /**
     * Private so that every instance passes the null checks in Builder.build().
     */
    private PageViewEvent(final String date,
                          final String editionName,
                          final String regionToken,
                          final String publicationTitleFormat,
                          final String publicationType,
                          final String subscriptionReference,
                          final String pageReference,
                          final String pageNumber,
                          final String publicationSection) {
        this.date = date;
        this.editionName = editionName;
        this.regionToken = regionToken;
        this.publicationTitleFormat = publicationTitleFormat;
        this.publicationType = publicationType;
        this.subscriptionReference = subscriptionReference;
        this.pageReference = pageReference;
        this.pageNumber = pageNumber;
        this.publicationSection = publicationSection;
    }

    /**
     * Setters can be called in any order, and a later call overwrites an earlier one. Passing null
     * to a setter leaves that field unset, and build() then throws. The builder keeps its values
     * after build(), so it can be reused.
     */
    public static final class Builder {

        private String date = null;
        private String editionName = null;
        private String regionToken = null;
        private String publicationTitleFormat = null;
        private String publicationType = null;
        private String subscriptionReference = null;
        private String pageReference = null;
        private String pageNumber = null;
        private String publicationSection = null;

        /**
         * The date that the page was viewed.
         *
         * @param date The date that the page was viewed.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder date(final Date date) {
            // The Date is turned into its string form when the setter is called. Later changes to
            // the passed Date object do not affect the event.
            this.date = ReplicaAnalyticsEvent.Parameter.date(date);
            return this;
        }

        /**
         * The name of the edition that was viewed.
         *
         * @param editionName The name of the edition that was viewed.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder editionName(final String editionName) {
            this.editionName = editionName;
            return this;
        }

        /**
         * The region token of the viewed page.
         *
         * @param regionToken The region token of the viewed page.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder regionToken(final String regionToken) {
            this.regionToken = regionToken;
            return this;
        }

        /**
         * The name of the publication that the edition belongs to.
         *
         * @param publicationTitleFormat The name of the publication that the edition belongs to.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder publicationTitleFormat(final String publicationTitleFormat) {
            this.publicationTitleFormat = publicationTitleFormat;
            return this;
        }


        /**
         * Type of the publication.
         *
         * @param publicationType type of the publication
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder publicationType(final String publicationType) {
            this.publicationType = publicationType;
            return this;
        }

        /**
         * The user's subscription reference that the page was read in.
         *
         * @param subscriptionReference The user's subscription reference that the page was read in.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder subscriptionReference(final String subscriptionReference) {
            this.subscriptionReference = subscriptionReference;
            return this;
        }

        /**
         * The reference of the page that was viewed.
         *
         * @param pageReference The reference of the page that was viewed.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder pageReference(final String pageReference) {
            this.pageReference = pageReference;
            return this;
        }

        /**
         * The page number that was shown to the user when the page was viewed.
         *
         * @param pageNumber The page number that was shown to the user when the page was viewed.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder pageNumber(final String pageNumber) {
            // Stored as given with no numeric parsing. Any non-null string passes build().
            this.pageNumber = pageNumber;
            return this;
        }

        /**
         * The name of the publication section that contained the page that was viewed.
         *
         * @param publicationSection The name of the publication section that contained the page that was viewed.
         * @return The {@link Builder} instance this method was called on.
         */
        public Builder publicationSection(final String publicationSection) {
            this.publicationSection = publicationSection;
            return this;
        }

        /**
         * Builds a new {@link PageViewEvent} instance using the specified values.
         *
         * @return a new {@link PageViewEvent} instance using the specified values.
         * @throws IllegalArgumentException when one of the mandatory event parameters was not set (null)
         */
        public PageViewEvent build() {
            // publicationSection is the only optional field. A missing value becomes an empty
            // string, so the event never holds null for it.
            final String publicationSection = this.publicationSection == null ? "" : this.publicationSection;
            // The other eight fields are mandatory. The exception does not say which one was
            // missing.
            if ((this.date != null)
                    && (this.editionName != null)
                    && (this.regionToken != null)
                    && (this.publicationTitleFormat != null)
                    && (this.publicationType != null)
                    && (this.subscriptionReference != null)
                    && (this.pageReference != null)
                    && (this.pageNumber != null)
            ) {
                return new PageViewEvent(this.date,
                        this.editionName,
                        this.regionToken,
                        this.publicationTitleFormat,
                        this.publicationType,
                        this.subscriptionReference,
                        this.pageReference,
                        this.pageNumber,
                        publicationSection
                );
            } else {
                throw new IllegalArgumentException("One of the fields for PageViewEvent was null.");
            }
        }

    }

    /**
     * @return an unmodifiable {@link Map} of the event parameters, in a fixed order.
     */
    @Override
    public Map<String, String> getEventParameters() {
        // Insertion order defines the fixed parameter order. PageNumber takes the slot that
        // ArticleViewEvent uses for its article fields. Renaming a key changes the parameter name
        // callers receive.
        final Map<String, String> eventParameters = new LinkedHashMap<>();
        eventParameters.put("Date", this.date);
        eventParameters.put("EditionName", this.editionName);
        eventParameters.put("RegionToken", this.regionToken);
        eventParameters.put("PublicationTitleFormat", this.publicationTitleFormat);
        eventParameters.put("PublicationType", this.publicationType);
        eventParameters.put("SubscriptionReference", this.subscriptionReference);
        eventParameters.put("PageReference", this.pageReference);
        eventParameters.put("PageNumber", this.pageNumber);
        eventParameters.put("PublicationSection", this.publicationSection);
        // A fresh read-only map is returned on each call, so callers cannot alter the event.
        return Collections.unmodifiableMap(eventParameters);
    }

    public String getDate() {
        return date;
    }

    public String getEditionName() {
        return editionName;
    }

    public String getRegionToken() {
        return regionToken;
    }

    public String getPublicationTitleFormat() {
        return publicationTitleFormat;
    }

    public String getPublicationType() {
        return publicationType;
    }

    public String getSubscriptionReference() {
        return subscriptionReference;
    }

    public String getPageReference() {
        return pageReference;
    }

    public String getPageNumber() {
        return pageNumber;
    }

    public String getPublicationSection() {
        return publicationSection;
    }

    @Override
    public String getEventName() {
        return "PageView";
    }
}
