package com.ixtazo.twipe_sdk.exposed.model.analytics;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Base of the reader's analytics events: a name and its parameters, all held as strings.
 */
public abstract class ReplicaAnalyticsEvent {

    public abstract String getEventName();

    public abstract Map<String, String> getEventParameters();

    /**
     * String forms of the event parameter values.
     */
    public static final class Parameter {

        private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

        private Parameter() {
        }

        /**
         * @return the date in ISO 8601 form in UTC (e.g. 2024-05-01T08:30:00Z), or null for a null date.
         */
        public static String date(final Date date) {
            if (date == null) {
                return null;
            }
            final SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            return format.format(date);
        }
    }
}
