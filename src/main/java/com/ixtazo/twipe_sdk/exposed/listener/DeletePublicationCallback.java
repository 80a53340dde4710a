package com.ixtazo.twipe_sdk.exposed.listener;

/**
 * Told, on the main thread, that a downloaded publication has been deleted.
 */
public interface DeletePublicationCallback {
    void publicationDeleted(int contentPackageId, int publicationId);
}
