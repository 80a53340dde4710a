package com.ixtazo.twipe_sdk.exposed.listener;

import com.ixtazo.twipe_sdk.exposed.model.analytics.ReplicaAnalyticsEvent;

/**
 * The app's listener of the reader's analytics events (page views, article views), handed to the SDK at its start.
 */
public interface ReplicaAnalyticsListener {
    void onReplicaEvent(ReplicaAnalyticsEvent event);
}
