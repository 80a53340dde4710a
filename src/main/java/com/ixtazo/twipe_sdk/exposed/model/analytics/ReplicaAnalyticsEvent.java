package com.ixtazo.twipe_sdk.exposed.model.analytics;

/**
 * Base of the reader's analytics events.
 */
public abstract class ReplicaAnalyticsEvent {
}
